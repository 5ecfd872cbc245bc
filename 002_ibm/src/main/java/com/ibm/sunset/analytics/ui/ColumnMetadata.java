/*
 * A mutable holder describing one column shown by the analytics UI. It records the column's id,
 * labels, its kind (a database column or a tag), its data type, its editable, visible, not-null
 * and data-provider flags, and, for tags, a category and allowed values. toJSON turns it into a
 * JSONObject with fixed key names for the client, and every field also has a plain getter and
 * setter.
 */
package com.ibm.sunset.analytics.ui;

import com.ibm.sunset.dmstore.api.IDMStore;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONObject;

@SuppressWarnings("javadoc")
public class ColumnMetadata {
	private String id;
	private String displayName;
	private String description;
	private COLUMN_TYPE type;
	private COLUMN_DATATYPE datatype;
	/**
	 * The three flags are boxed and may be null. toJSON writes them unchanged.
	 */
	private Boolean editable;
	private Boolean visible;
	private Boolean notNull;
	/**
	 * Stored, set and returned by reference, not copied, so callers share the same array.
	 */
	private String[] validOptions;
	private IDMStore.TagCategory tagCategory;
	/**
	 * Primitive, unlike the other flags. The constructor unboxes its Boolean argument, so passing
	 * null throws NullPointerException.
	 */
	private boolean dataProvider;

	public enum COLUMN_TYPE {
		DB_COLUMN, TAG, NOT_SUPPORTED
	};

	public enum COLUMN_DATATYPE {
		STRING, NUMBER, DATE, IP, DOUBLE, NOT_SUPPORTED
	};

	/**
	 * The parameter order differs from the field order: dataProvider comes before tagCategory, and
	 * tagOptions is stored in validOptions.
	 */
	public ColumnMetadata(String id, String displayName, String description, COLUMN_TYPE type, COLUMN_DATATYPE datatype,
			Boolean editable, Boolean visible, Boolean notNull, Boolean dataProvider,
			IDMStore.TagCategory tagCategory, String[] tagOptions) {
		this.id = id;
		this.displayName = displayName;
		this.description = description;
		this.type = type;
		this.datatype = datatype;
		this.editable = editable;
		this.visible = visible;
		this.dataProvider = dataProvider;
		this.notNull = notNull;
		this.tagCategory = tagCategory;
		this.validOptions = tagOptions;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public COLUMN_TYPE getType() {
		return type;
	}

	public void setType(COLUMN_TYPE type) {
		this.type = type;
	}

	public COLUMN_DATATYPE getDatatype() {
		return datatype;
	}

	public void setDatatype(COLUMN_DATATYPE datatype) {
		this.datatype = datatype;
	}

	public Boolean getEditable() {
		return editable;
	}

	public void setEditable(Boolean editable) {
		this.editable = editable;
	}

	public Boolean getVisible() {
		return visible;
	}

	public void setVisible(Boolean visible) {
		this.visible = visible;
	}

	public Boolean getNotNull() {
		return notNull;
	}

	public void setNotNull(Boolean notNull) {
		this.notNull = notNull;
	}

	public String[] getValidOptions() {
		return validOptions;
	}

	public void setValidOptions(String[] validOptions) {
		this.validOptions = validOptions;
	}

	public IDMStore.TagCategory getTagCategory() {
		return tagCategory;
	}

	public void setTagCategory(IDMStore.TagCategory tagCategory) {
		this.tagCategory = tagCategory;
	}

	public boolean isDataProvider() {
		return dataProvider;
	}

	public void setDataProvider(boolean dataProvider) {
		this.dataProvider = dataProvider;
	}

	/**
	 * Some keys differ from field names: notNull is written as "notnull" and validOptions as
	 * "tagOptions". type, datatype and tagCategory go through String.valueOf, so a null one
	 * becomes the text "null". If a put throws, the object filled so far is returned.
	 */
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", id);
			json.put("displayName", displayName);
			json.put("description", description);
			json.put("type", String.valueOf(type));
			json.put("datatype", String.valueOf(datatype));
			json.put("editable", editable);
			json.put("visible", visible);
			json.put("dataProvider", dataProvider);
			json.put("notnull", notNull);
			json.put("tagCategory", String.valueOf(tagCategory));
			// "tagOptions" is written every time: as an empty array when validOptions is null, and
			// otherwise in array order, for example {"a","b"} gives ["a","b"].
			JSONArray options = new JSONArray();
			if (validOptions != null)
				for (int i = 0; i < validOptions.length; ++i) {
					options.put(validOptions[i]);
				}
			json.put("tagOptions", options);
		} catch (Exception e) {
		}
		return json;
	}

}
