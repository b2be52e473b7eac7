/*
 * Splits Alipay's raw result string into its three braced values, and each value can be read back
 * through a getter.
 */
package org.cocos2dx.platform;

/**
 * Reads Alipay's result string, resultStatus={9000};memo={...};result={...}. A part that is
 * missing reads as "".
 */
public class AliPayResult {

	private String resultStatus = "";
	private String result = "";
	private String memo = "";

	public AliPayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		// A part that starts with none of the three keys is ignored.
		for (String part : rawResult.split(";")) {
			if (part.startsWith("resultStatus=")) {
				resultStatus = getValue(part);
			} else if (part.startsWith("result=")) {
				result = getValue(part);
			} else if (part.startsWith("memo=")) {
				memo = getValue(part);
			}
		}
	}

	private static String getValue(String part) {
		// For "resultStatus={9000}", indexOf("={") is 12 and begin is 14, lastIndexOf("}") is 18,
		// and substring gives "9000"; if "={" is missing, begin is 1, so the value is "".
		int begin = part.indexOf("={") + 2;
		int end = part.lastIndexOf("}");
		return begin > 1 && end >= begin ? part.substring(begin, end) : "";
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getMemo() {
		return memo;
	}

	public String getResult() {
		return result;
	}
}
