/*
 * Splits the raw string on ";" and keeps what is inside the braces of each known key. Unknown
 * parts and a null input leave the fields as empty strings.
 */
package com.obmevia.photo.model;

/**
 * The answer of the Alipay client, "resultStatus={9000};memo={...};result={...}", split into its
 * parts.
 */
public class AliPayResult {
	private String resultStatus = "";
	private String result = "";
	private String memo = "";

	public AliPayResult(String rawResult) {
		if (rawResult == null) return;
		for (String resultParam : rawResult.split(";")) {
			if (resultParam.startsWith("resultStatus={")) {
				resultStatus = gatValue(resultParam, "resultStatus");
			}
			// The check needs "result={", not just "result", so a "resultStatus={...}" part never
			// matches here.
			if (resultParam.startsWith("result={")) {
				result = gatValue(resultParam, "result");
			}
			if (resultParam.startsWith("memo={")) {
				memo = gatValue(resultParam, "memo");
			}
		}
	}

	private String gatValue(String content, String key) {
		String prefix = key + "={";
		if (!content.startsWith(prefix) || !content.endsWith("}")) return "";
		// For example, "memo={paid}" with key "memo" gives "paid", while a part with no closing
		// brace gives "".
		return content.substring(prefix.length(), content.length() - 1);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
