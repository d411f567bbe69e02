/*
 * Lets the user build a task subject and description, either typed freely or filled in from one of
 * the templates that GoalDb returns, and hands subject, description and type back to the caller.
 * Each template becomes a collapsible item whose up to six parameter fields are labelled from its
 * para strings. selectedArea and selectedArrow track the item opened last, and that item's set
 * button reads its fields from selectedArea. The last accepted input is kept as one templateinfor
 * row through FinalDb, tagged 0 for free text or with the template id, and it fills in whichever
 * form matches that tag on the next visit.
 */
package com.obmevia.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.photo.model.GoalDb;
import com.obmevia.photo.model.Template;
import com.obmevia.photo.model.templateinfor;

import net.tsz.afinal.FinalDb;

import java.util.List;

public class PublishTaskContentActivity extends Activity {

	private GoalDb goalDb = null;
	private PhotoApplication app = null;

	private RadioButton templateRadio	;
	private RadioButton customRadio;
	private LinearLayout templateArea;
	private LinearLayout customArea;
	
	private EditText subjectField;
	private EditText descriptionField;
	private Button submitButton;
	
	/**
	 * Values that returnResult sends back; each exit path sets them before calling it.
	 */
	private String subject;
	private String describtion;
	private String type;
	/**
	 * The template item opened last and its arrow image, so opening another item can collapse it;
	 * both stay null until a title bar is first opened.
	 */
	private LinearLayout selectedArea = null;
	private ImageView selectedArrow = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pub_task_content);

		app = (PhotoApplication) this.getApplication();

		goalDb = new GoalDb(this);
		
		this.templateRadio = (RadioButton) this.findViewById(R.id.pub_task_content_template_btn);
		this.customRadio = (RadioButton) this.findViewById(R.id.pub_task_content_custom_btn);
		this.templateArea = (LinearLayout) this.findViewById(R.id.pub_task_content_newtemplate_area);
		this.customArea = (LinearLayout) this.findViewById(R.id.pub_task_content_custom_area);
		
		this.subjectField = (EditText)this.findViewById(R.id.pub_task_content_field);
		this.descriptionField = (EditText)this.findViewById(R.id.pub_task_content_area);
		this.submitButton = (Button)this.findViewById(R.id.pub_task_content_button);
		
		
		templateinfor customTemplate = loadSavedInput();
		if(customTemplate != null )
		{
			// Type 0 marks a stored free-text entry, whose para1 and para2 hold subject and
			// description; a stored template entry is restored inside createTemplateItem instead.
			if(customTemplate.getType() == 0)
			{
				subjectField.setText(customTemplate.getPara1());
				descriptionField.setText(customTemplate.getPara2());
			}
		}

		// The free-text form is shown first; the template list stays hidden until the template
		// radio is clicked.
		this.templateArea.setVisibility(View.GONE);
		this.customArea.setVisibility(View.VISIBLE);
		
		LinearLayout returnBtn = (LinearLayout)this.findViewById(R.id.pub_task_content_return_btn);
		
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Going back still answers RESULT_OK, but with empty strings for all three values.
				subject = "";
				describtion = "";
				type = "";
				returnResult();
			}
		});

		this.templateRadio.setChecked(false);
		this.customRadio.setChecked(false);
		this.templateRadio.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				templateArea.setVisibility(View.VISIBLE);
				customArea.setVisibility(View.GONE);
			}
		});
		this.customRadio.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				templateArea.setVisibility(View.GONE);
				// Leaving template mode also collapses the opened item, so the list is closed the
				// next time it is shown.
				if(selectedArea != null)
					selectedArea.setVisibility(View.GONE);
				if(selectedArrow != null)
					selectedArrow.setImageResource(R.drawable.v1settingbtn2);
				customArea.setVisibility(View.VISIBLE);
			}
		});
		
		List<Template> tempalteList = goalDb.getTemplate();
		
		for(int i = 0 ; i < tempalteList.size() ; i++)
		{
			Template template = tempalteList.get(i);
			// Items are numbered from 1 for display, so the first template in the list is labelled
			// with 1.
			View templateItemView = this.createTemplateItem(template,i+1);
			templateArea.addView(templateItemView);
		}
		
		this.submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				subject = subjectField.getText().toString();
				describtion = descriptionField.getText().toString();
				// type is assigned before validation; when a field is blank only the toast is
				// shown and nothing is returned.
				type = "自定义";
				if(subject.equals("") || describtion.equals(""))
				{
					String tip = "请填写完整信息。";
					Toast toast = Toast.makeText(PublishTaskContentActivity.this,tip,Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP,0,100);
					toast.show();
				}
				else
				{
					// Stored with type 0 so the free-text fields are filled in on the next visit;
					// the four unused slots are stored as empty strings.
					saveInput(0, subject, describtion,"","","","");
					returnResult();
				}
			}
		});
	}
	
	/**
	 * Builds one collapsed item for a template: the title bar toggles it open, each parameter slot
	 * gets a label and hint, and the set button applies the template.
	 */
	public View createTemplateItem(Template templateData,int index)
	{
		// Read once per item; stored values are restored only into the item whose tid equals the
		// stored type.
		templateinfor customTemplate = loadSavedInput();
		
		this.getLayoutInflater();
		View templateItemView = LayoutInflater.from(this).inflate(R.layout.template_item, null);
		TextView titleView = (TextView)templateItemView.findViewById(R.id.template_item_title);
		TextView contentView = (TextView)templateItemView.findViewById(R.id.template_item_text);
		
		String title = "模板" + index;
		titleView.setText(title);
		contentView.setText(templateData.getTitle());
		
		final RelativeLayout titleArea = (RelativeLayout)templateItemView.findViewById(R.id.template_item_bar);
		final LinearLayout itemArea = (LinearLayout)templateItemView.findViewById(R.id.template_item_area);
		final LinearLayout para1Area = (LinearLayout)templateItemView.findViewById(R.id.template_item_para1_area);
		final LinearLayout para2Area = (LinearLayout)templateItemView.findViewById(R.id.template_item_para2_area);
		final LinearLayout para3Area = (LinearLayout)templateItemView.findViewById(R.id.template_item_para3_area);
		final LinearLayout para4Area = (LinearLayout)templateItemView.findViewById(R.id.template_item_para4_area);
		final LinearLayout para5Area = (LinearLayout)templateItemView.findViewById(R.id.template_item_para5_area);
		final LinearLayout para6Area = (LinearLayout)templateItemView.findViewById(R.id.template_item_para6_area);
		
		itemArea.setVisibility(View.GONE);

		// a parameter reading "null" is unused; otherwise it holds "title%%hint"
		if(!templateData.getPara1().equals("null"))
		{
			para1Area.setVisibility(View.VISIBLE);
			TextView para1Title = (TextView)templateItemView.findViewById(R.id.template_item_para1_title);
			EditText para1Text = (EditText)templateItemView.findViewById(R.id.template_item_para1_text);
			String para1D = templateData.getPara1();
			// Example: "Name%%Enter a name" splits into ["Name", "Enter a name"], giving title
			// "Name" and hint "Enter a name". Without "%%" only the title is set, and the stored
			// value is not restored either, because that step sits inside the length > 1 branch.
			String para1Item[] = para1D.split("%%");

			if(para1Item.length > 0)
				para1Title.setText(para1Item[0]);
			if(para1Item.length > 1)
			{
				para1Text.setHint(para1Item[1]);
				if(customTemplate != null && customTemplate.getType() == templateData.getTid())
				{
					para1Text.setText(customTemplate.getPara1());
				}
			}
		}
		else
		{
			para1Area.setVisibility(View.GONE);
		}

		// Slots 2 to 6 repeat the slot 1 handling with their own views and stored values.
		if(!templateData.getPara2().equals("null"))
		{
			para2Area.setVisibility(View.VISIBLE);
			TextView para2Title = (TextView)templateItemView.findViewById(R.id.template_item_para2_title);
			EditText para2Text = (EditText)templateItemView.findViewById(R.id.template_item_para2_text);
			String para2D = templateData.getPara2();
			String para2Item[] = para2D.split("%%");
			
			if(para2Item.length > 0)
				para2Title.setText(para2Item[0]);
			if(para2Item.length > 1)
			{
				para2Text.setHint(para2Item[1]);
				if(customTemplate != null && customTemplate.getType() == templateData.getTid())
				{
					para2Text.setText(customTemplate.getPara2());
				}
			}
		}
		else
		{
			para2Area.setVisibility(View.GONE);
		}

		if(!templateData.getPara3().equals("null"))
		{
			para3Area.setVisibility(View.VISIBLE);
			TextView para3Title = (TextView)templateItemView.findViewById(R.id.template_item_para3_title);
			EditText para3Text = (EditText)templateItemView.findViewById(R.id.template_item_para3_text);
			String para3D = templateData.getPara3();
			String para3Item[] = para3D.split("%%");
			if(para3Item.length > 0)
				para3Title.setText(para3Item[0]);
			if(para3Item.length > 1)
			{
				para3Text.setHint(para3Item[1]);
				if(customTemplate != null && customTemplate.getType() == templateData.getTid())
				{
					para3Text.setText(customTemplate.getPara3());
				}
			}
		}
		else
		{
			para3Area.setVisibility(View.GONE);
		}
		
		if(!templateData.getPara4().equals("null"))
		{
			para4Area.setVisibility(View.VISIBLE);
			TextView para4Title = (TextView)templateItemView.findViewById(R.id.template_item_para4_title);
			EditText para4Text = (EditText)templateItemView.findViewById(R.id.template_item_para4_text);
			String para4D = templateData.getPara4();
			String para4Item[] = para4D.split("%%");
			if(para4Item.length > 0)
				para4Title.setText(para4Item[0]);
			if(para4Item.length > 1)
			{
				para4Text.setHint(para4Item[1]);
				if(customTemplate != null && customTemplate.getType() == templateData.getTid())
				{
					para4Text.setText(customTemplate.getPara4());
				}
			}
		}
		else
		{
			para4Area.setVisibility(View.GONE);
		}

		if(!templateData.getPara5().equals("null"))
		{
			para5Area.setVisibility(View.VISIBLE);
			TextView para5Title = (TextView)templateItemView.findViewById(R.id.template_item_para5_title);
			EditText para5Text = (EditText)templateItemView.findViewById(R.id.template_item_para5_text);
			String para5D = templateData.getPara5();
			String para5Item[] = para5D.split("%%");
			if(para5Item.length > 0)
				para5Title.setText(para5Item[0]);
			if(para5Item.length > 1)
			{
				para5Text.setHint(para5Item[1]);
				if(customTemplate != null && customTemplate.getType() == templateData.getTid())
				{
					para5Text.setText(customTemplate.getPara5());
				}
			}
		}
		else
		{
			para5Area.setVisibility(View.GONE);
		}

		if(!templateData.getPara6().equals("null"))
		{
			para6Area.setVisibility(View.VISIBLE);
			TextView para6Title = (TextView)templateItemView.findViewById(R.id.template_item_para6_title);
			EditText para6Text = (EditText)templateItemView.findViewById(R.id.template_item_para6_text);
			String para6D = templateData.getPara6();
			String para6Item[] = para6D.split("%%");
			if(para6Item.length > 0)
				para6Title.setText(para6Item[0]);
			if(para6Item.length > 1)
			{
				para6Text.setHint(para6Item[1]);
				if(customTemplate != null && customTemplate.getType() == templateData.getTid())
				{
					para6Text.setText(customTemplate.getPara6());
				}
			}
		}
		else
		{
			para6Area.setVisibility(View.GONE);
		}
		
		Button setBtn = (Button)templateItemView.findViewById(R.id.template_item_set_btn);
		// The template rides on the button's tag, so the listener gets it from the clicked view.
		setBtn.setTag(templateData);
		setBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Template templateData = (Template)v.getTag();
				applyTemplate(templateData);
			}
		});
		
		final ImageView itemButton = (ImageView)templateItemView.findViewById(R.id.template_item_btn);
		titleArea.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opening collapses the item opened before it, resets that item's arrow and
				// records this one; closing leaves selectedArea pointing at this now collapsed
				// area.
				if(itemArea.getVisibility() == View.GONE)
				{
					if(selectedArea != null)
						selectedArea.setVisibility(View.GONE);
					if(selectedArrow != null)
						selectedArrow.setImageResource(R.drawable.v1settingbtn1);
					
					itemArea.setVisibility(View.VISIBLE);
					itemButton.setImageResource(R.drawable.v1settingbtn2 );
					selectedArea = itemArea;
					selectedArrow = itemButton;
				}
				else
				{
					itemArea.setVisibility(View.GONE);
					itemButton.setImageResource(R.drawable.v1settingbtn1 );
				}
			}
		});
		return templateItemView;
	}
	
	/**
	 * Checks that every used slot is filled, then builds subject and description by putting the
	 * inputs in place of the %paraN% markers, stores the input and returns.
	 */
	public void applyTemplate(Template template)
	{
		// The fields are looked up under selectedArea, which is set only when a title bar has been
		// opened.
		EditText para1 = (EditText)selectedArea.findViewById(R.id.template_item_para1_text);
		EditText para2 = (EditText)selectedArea.findViewById(R.id.template_item_para2_text);
		EditText para3 = (EditText)selectedArea.findViewById(R.id.template_item_para3_text);
		EditText para4 = (EditText)selectedArea.findViewById(R.id.template_item_para4_text);
		EditText para5 = (EditText)selectedArea.findViewById(R.id.template_item_para5_text);
		EditText para6 = (EditText)selectedArea.findViewById(R.id.template_item_para6_text);
		
		String s1 = para1.getText().toString();
		String s2 = para2.getText().toString();
		String s3 = para3.getText().toString();
		String s4 = para4.getText().toString();
		String s5 = para5.getText().toString();
		String s6 = para6.getText().toString();
		
		Boolean inputNull = false;
		
		// A slot whose para reads "null" is unused and may stay empty; any used slot left blank
		// blocks the apply.
		if(!template.getPara1().equals("null"))
		{
			if(s1.equals(""))
			{
				inputNull = true;
			}
		}
		if(!template.getPara2().equals("null"))
		{
			if(s2.equals(""))
			{
				inputNull = true;
			}
		}
		if(!template.getPara3().equals("null"))
		{
			if(s3.equals(""))
			{
				inputNull = true;
			}
		}
		if(!template.getPara4().equals("null"))
		{
			if(s4.equals(""))
			{
				inputNull = true;
			}
		}
		if(!template.getPara5().equals("null"))
		{
			if(s5.equals(""))
			{
				inputNull = true;
			}
		}
		if(!template.getPara6().equals("null"))
		{
			if(s6.equals(""))
			{
				inputNull = true;
			}
		}
		
		if(inputNull)
		{
			String tip = "请填写完整信息。";
			Toast toast = Toast.makeText(this,tip,Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP,0,100);
			toast.show();
		}
		else
		{
			// Example: a title template "%para1% trip" with s1 "Park" becomes "Park trip"; replace
			// substitutes every occurrence of each marker.
			subject = template.getTitletemplate();
			subject = subject.replace("%para1%", s1);
			subject = subject.replace("%para2%", s2);
			subject = subject.replace("%para3%", s3);
			subject = subject.replace("%para4%", s4);
			subject = subject.replace("%para5%", s5);
			subject = subject.replace("%para6%", s6);
			
			describtion = template.getDestemplate();
			describtion = describtion.replace("%para1%", s1);
			describtion = describtion.replace("%para2%", s2);
			describtion = describtion.replace("%para3%", s3);
			describtion = describtion.replace("%para4%", s4);
			describtion = describtion.replace("%para5%", s5);
			describtion = describtion.replace("%para6%", s6);
			
			// For template input the returned type is the template's own title.
			type = template.getTitle();
			
			// Stored under the template id so createTemplateItem fills in this template's fields
			// on the next visit.
			saveInput(template.getTid(), s1, s2, s3, s4, s5, s6);
			returnResult();
		}
	}
	
	/**
	 * Returns the first stored row, or null when there is none; saveInput leaves at most one row,
	 * so this is the last accepted input.
	 */
	public templateinfor loadSavedInput()
	{
		FinalDb dba = FinalDb.create(this);
		List<templateinfor> list = dba.findAll(templateinfor.class);
		if(list.size() == 0)
			return null;
		else
		{
			return list.get(0);
		}
	}
	
	// keeps only the latest input: clears the stored rows, then stores the new one
	public void saveInput(int type,String s1,String s2,String s3,String s4,String s5,String s6)
	{
		FinalDb dba = FinalDb.create(this);
		templateinfor customTemplate = new templateinfor();
		customTemplate.setType(type);
		customTemplate.setPara1(s1);
		customTemplate.setPara2(s2);
		customTemplate.setPara3(s3);
		customTemplate.setPara4(s4);
		customTemplate.setPara5(s5);
		customTemplate.setPara6(s6);
		// Deleting must come before saving; in the other order the new row would be deleted as
		// well.
		dba.deleteAll(templateinfor.class);
		dba.save(customTemplate);
	}
	
	/**
	 * The caller reads the results under the keys "subject", "des" and "type"; every path here
	 * answers RESULT_OK.
	 */
	public void returnResult()
	{
		Intent data = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("subject",subject);
		bundle.putString("des",describtion);
		bundle.putString("type",type);
		data.putExtras(bundle);
		PublishTaskContentActivity.this.setResult(RESULT_OK, data);
		PublishTaskContentActivity.this.finish();
	}

	@Override
	public void finish() {
		super.finish();
		// Set right after super.finish so this close uses the custom animation instead of the
		// default one.
		this.overridePendingTransition(R.anim.out_to_left, R.anim.out_to_right);
	}
}
