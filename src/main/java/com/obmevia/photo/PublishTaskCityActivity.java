/*
 * Lets the user pick a city. The list is built from the R.array.city resource plus an optional
 * current-city entry and ten fixed hot cities, sorted with PinyinComparator, and shown through
 * CityListAdapter; a letter side bar jumps to sections. Each edit of the keyword field refilters
 * the list by substring or pinyin prefix. Choosing a row returns its name under "city" with
 * RESULT_OK, and the back button returns RESULT_OK with an empty city.
 */
package com.obmevia.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obmevia.photo.model.SortModel;
import com.obmevia.photo.widget.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PublishTaskCityActivity extends Activity 
{
	private EditText keywordInput = null;
	private EditText areaInput = null;
	private ListView listView = null;
	private Button button = null;
	private TextView titleView = null;
	private String keyword = "";
	private ArrayAdapter arrayAdapter = null;
	private List<String> stringList = null;

	private PhotoApplication app = null;

	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	/**
	 * The full, unfiltered list; filterCities always filters from it and hands the result to the
	 * adapter.
	 */
	private List<SortModel> sortList;

	private CityListAdapter adapter;
	private SideBar sideBar;
	private TextView dialogText;

	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator comparator;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		app = (PhotoApplication) getApplication();
		setContentView(R.layout.publish_task_input);

		LinearLayout returnButton = (LinearLayout) findViewById(R.id.publish_task_input_return_btn);
		titleView = (TextView) findViewById(R.id.publish_task_input_title);
		keywordInput = (EditText) findViewById(R.id.publish_task_input_field);
		areaInput = (EditText) findViewById(R.id.publish_task_input_area);
		button = (Button) findViewById(R.id.publish_task_input_button);
		listView = (ListView) findViewById(R.id.publish_task_input_list);

		// The shared input layout is set up for city search by hiding the area field and the
		// button.
		areaInput.setVisibility(View.GONE);
		keywordInput.setVisibility(View.VISIBLE);
		button.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		keywordInput.setHint("输入关键字");
		titleView.setText("悬赏城市");
		
		getIntent().getStringExtra("type");
		returnButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// 设定值
				Intent data = new Intent();
				Bundle bundle = new Bundle();
				// Going back also reports RESULT_OK, so the caller must treat an empty "city" as
				// no choice.
				bundle.putString("city", "");
				data.putExtras(bundle);

				// 设定结果
				setResult(RESULT_OK, data);

				// Closing the activity
				finish();
			}
		});
		
		keywordInput.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) 
			{
				
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				filterCities(s.toString());
			}
		});
		
		
		characterParser = CharacterParser.getInstance();

		comparator = new PinyinComparator();
		
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		sideBar.setVisibility(View.VISIBLE);
		dialogText = (TextView) findViewById(R.id.publish_task_input_dialog);
		sideBar.setTextView(dialogText);

		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnLetterChangedListener()
		{
			@Override
			public void onTouchingLetterChanged(String s)
			{
				// getPositionForSection returns -1 when no entry has that letter, and the
				// selection is then left unchanged.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1)
				{
					listView.setSelection(position);
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
			{
				Intent data = new Intent();
				Bundle bundle = new Bundle();
				// The position indexes the adapter's current list, which may be the filtered one.
				bundle.putString("city", ((SortModel) adapter.getItem(position)).getName());
				data.putExtras(bundle);

				// 设定结果
				setResult(RESULT_OK, data);

				// Closing the activity
				finish();
			}
		});

		// characterParser must already be set, because buildCityList converts every name to
		// pinyin.
		sortList = buildCityList(getResources().getStringArray(R.array.city));

		Collections.sort(sortList, comparator);
		adapter = new CityListAdapter(this, sortList);
		listView.setAdapter(adapter);
	}

	/**
	 * The section letter is the upper-cased first character of the pinyin, so a pinyin starting
	 * "bei" gives "B"; any non-letter start gives "#". A name whose pinyin is empty would make
	 * substring throw.
	 */
	private List<SortModel> buildCityList(String[] city)
	{
		List<SortModel> listString = new ArrayList<SortModel>();

		for (int i = 0; i < city.length; i++)
		{
			SortModel sortModel = new SortModel();
			sortModel.setName(city[i]);
			String pinyin = characterParser.toPinyin(city[i]);
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]"))
			{
				sortModel.setSortLetters(sortString.toUpperCase());
			}
			else
			{
				sortModel.setSortLetters("#");
			}

			listString.add(sortModel);
		}
		
		
		// 获取当前城市
		SortModel locationCity = new SortModel();
		// The current-city entry is added only when getCity() is non-empty, but its name comes
		// from getCityForQuery(); it is tagged with the "当前" section.
		if (!app.getCity().equals("")) 
		{
			locationCity.setName(app.getCityForQuery());
			locationCity.setSortLetters("当前");
			listString.add(locationCity);
		}
		
		// 获取Hot City
		SortModel hotCity1 = new SortModel();
		hotCity1.setName("北京");
		hotCity1.setSortLetters("热门");
		listString.add(hotCity1);

		SortModel hotCity2 = new SortModel();
		hotCity2.setName("上海");
		hotCity2.setSortLetters("热门");
		listString.add(hotCity2);

		SortModel hotCity3 = new SortModel();
		hotCity3.setName("广州");
		hotCity3.setSortLetters("热门");
		listString.add(hotCity3);

		SortModel hotCity4 = new SortModel();
		hotCity4.setName("重庆");
		hotCity4.setSortLetters("热门");
		listString.add(hotCity4);

		SortModel hotCity5 = new SortModel();
		hotCity5.setName("天津");
		hotCity5.setSortLetters("热门");
		listString.add(hotCity5);

		SortModel hotCity6 = new SortModel();
		hotCity6.setName("郑州");
		hotCity6.setSortLetters("热门");
		listString.add(hotCity6);

		SortModel hotCity7 = new SortModel();
		hotCity7.setName("深圳");
		hotCity7.setSortLetters("热门");
		listString.add(hotCity7);

		SortModel hotCity8 = new SortModel();
		hotCity8.setName("成都");
		hotCity8.setSortLetters("热门");
		listString.add(hotCity8);

		SortModel hotCity9 = new SortModel();
		hotCity9.setName("西安");
		hotCity9.setSortLetters("热门");
		listString.add(hotCity9);

		SortModel hotCity10 = new SortModel();
		hotCity10.setName("杭州");
		hotCity10.setSortLetters("热门");
		listString.add(hotCity10);
		return listString;
	}
	
	private void filterCities(String filterStr) 
	{
		List<SortModel> filterList = new ArrayList<SortModel>();
		if (TextUtils.isEmpty(filterStr)) 
		{
			// An empty filter reuses sortList itself rather than a copy, so the sort below
			// reorders the master list in place.
			filterList = sortList;
		} 
		else 
		{
			filterList.clear();
			for (SortModel sortModel : sortList) 
			{
				String name = sortModel.getName();
				// A city matches if its name contains the text or its pinyin begins with it.
				// Typing "京" keeps names containing 京; typing "bei" keeps cities whose pinyin
				// starts with those letters.
				if (name.indexOf(filterStr.toString()) != -1 || characterParser.toPinyin(name).startsWith(filterStr.toString())) 
				{
					filterList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterList, comparator);
		adapter.setList(filterList);
	}
	
	@Override
    public void finish()
    {
        super.finish();
        // Applied after super.finish() so this animation replaces the default exit.
        overridePendingTransition(R.anim.out_to_left, R.anim.out_to_right); 
    }
}
