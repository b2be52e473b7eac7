/*
 * Holds a pay order parsed from a JSON string. The constructor keeps the raw text and copies each
 * key that is present into its field through the matching setter. Absent keys leave ints at 0 and
 * strings at "". If a key has the wrong type or the text is malformed, the JSONException is caught
 * and printed. Fields set before the failing key keep their values and later ones keep their
 * defaults. Null or empty input skips parsing entirely.
 */
package org.cocos2dx.platform;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PayOrders {
	
	/**
	 * dzProjectId, dzUserName and dzCallbackInfo are never read from JSON. Only their setters
	 * change them.
	 */
	private int dzProjectId;
	private int dzUserId;
	private int dzPayType;
	private int dzPayAmount;
	private int dzPropsType;
	private int dzPropsId;
	/**
	 * Filled from the int key "thirdFeeId". dzStrFeedId comes from the separate string key
	 * "feedId".
	 */
	private int dzFeedId;
	private String dzStrFeedId = "";
	private String dzUserName = "";
	private String dzExtData = "";
	private String dzVersion = "";
	private String dzCallbackInfo = "";
	
	/**
	 * The raw input text. It is stored only after the text parses as a JSON object.
	 */
	private String mJsonData = "";
	
	private int dzItemId;

	private String dzPageId = "";


	public PayOrders(String jsonString) {
		if (!(TextUtils.isEmpty(jsonString))) {
			try {
				JSONObject jsonObj = new JSONObject(jsonString);
				// Runs after parsing succeeds, so invalid JSON leaves mJsonData as "".
				this.setJsonData(jsonString);
				
				if (jsonObj.has("userId")) {
					// org.json's getInt also accepts numeric strings, so "42" yields 42. A
					// non-numeric value throws and ends parsing here.
					int dzUserId = jsonObj.getInt("userId");
					this.setDzUserId(dzUserId);
				}
				
				if (jsonObj.has("proType")) {
					int dzPropsType = jsonObj.getInt("proType");
					this.setDzPropsType(dzPropsType);
				}
				
				if (jsonObj.has("proId")) {
					int dzPropsId = jsonObj.getInt("proId");
					this.setDzPropsId(dzPropsId);
				}
				
				// Key names differ from field names: amount sets dzPayAmount, proType sets
				// dzPropsType and proId sets dzPropsId.
				if (jsonObj.has("amount")) {
					int mAmount = jsonObj.getInt("amount");
					this.setDzPayAmount(mAmount);
				}
				
				if (jsonObj.has("payType")) {
					int dzPayType = jsonObj.getInt("payType");
					this.setDzPayType(dzPayType);
				}
				
				if (jsonObj.has("thirdFeeId")) {
					int dzFeedId = jsonObj.getInt("thirdFeeId");
					this.setDzFeedId(dzFeedId);
				}
				
				if (jsonObj.has("feedId")) {
					// getString turns non-string values into text, so 7 becomes "7".
					String dzStrFeedId = jsonObj.getString("feedId");
					this.setDzStrFeedId(dzStrFeedId);
				}
				
				if (jsonObj.has("version")) {
					String dzVersion = jsonObj.getString("version");
					this.setDzVersion(dzVersion);
				}
				
				if (jsonObj.has("extData")) {
					String dzExtData = jsonObj.getString("extData");
					this.setDzExtData(dzExtData);
				}
				
				if (jsonObj.has("itemId")) {
					int dzItemId = jsonObj.getInt("itemId");
					this.setDzItemId(dzItemId);
				}
				
				if (jsonObj.has("pageId")) {
					String dzPageId = jsonObj.getString("pageId");
					this.setDzPageId(dzPageId);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The accessors below store and return values unchanged, with no validation.
	 */
	public int getDzProjectId() {
		return dzProjectId;
	}
	
	public void setDzProjectId(int dzProjectId) {
		this.dzProjectId = dzProjectId;
	}
	
	public int getDzUserId() {
		return dzUserId;
	}
	
	public void setDzUserId(int dzUserId) {
		this.dzUserId = dzUserId;
	}
	
	public int getDzPayType() {
		return dzPayType;
	}
	
	public void setDzPayType(int dzPayType) {
		this.dzPayType = dzPayType;
	}
	
	public int getDzPayAmount() {
		return dzPayAmount;
	}
	
	public void setDzPayAmount(int dzPayAmount) {
		this.dzPayAmount = dzPayAmount;
	}
	
	public int getDzPropsType() {
		return dzPropsType;
	}
	
	public void setDzPropsType(int dzPropsType) {
		this.dzPropsType = dzPropsType;
	}
	
	public int getDzPropsId() {
		return dzPropsId;
	}
	
	public void setDzPropsId(int dzPropsId) {
		this.dzPropsId = dzPropsId;
	}
	
	public int getDzFeedId() {
		return dzFeedId;
	}
	
	public void setDzFeedId(int dzFeedId) {
		this.dzFeedId = dzFeedId;
	}
	
	public String getDzStrFeedId() {
		return dzStrFeedId;
	}
	
	public void setDzStrFeedId(String dzStrFeedId) {
		this.dzStrFeedId = dzStrFeedId;
	}
	
	public String getDzUserName() {
		return dzUserName;
	}
	
	public void setDzUserName(String dzUserName) {
		this.dzUserName = dzUserName;
	}
	
	public String getDzExtData() {
		return dzExtData;
	}
	
	public void setDzExtData(String dzExtData) {
		this.dzExtData = dzExtData;
	}
	
	public String getDzVersion() {
		return dzVersion;
	}
	
	public void setDzVersion(String dzVersion) {
		this.dzVersion = dzVersion;
	}
	
	public String getDzCallbackInfo() {
		return dzCallbackInfo;
	}
	
	public void setDzCallbackInfo(String dzCallbackInfo) {
		this.dzCallbackInfo = dzCallbackInfo;
	}
	
	/**
	 * Replacing the raw text does not re-parse it into the other fields.
	 */
	public void setJsonData(String jsonData) {
		this.mJsonData = jsonData;
	}
	
	public String getJsonData() {
		return this.mJsonData;
	}
	
	public void setDzItemId(int dzItemId) {
		this.dzItemId = dzItemId;
	}
	
	public int getDzItemId() {
		return dzItemId;
	}
	
	public void setDzPageId(String dzPageId) {
		this.dzPageId = dzPageId;
	}
	
	public String getDzPageId() {
		return this.dzPageId;
	}

}
