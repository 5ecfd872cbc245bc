package com.ibm.sunset.analytics.server.tags;

import com.ibm.sunset.dmstore.api.IDMStore;

/**
 * Mutable holder for a tag's value, type, category and options. Any field may be null, and the
 * no-argument constructor leaves all four null.
 */
public class Tag {

	private String tagValue;
	private String tagType;

	private String[] tagOptions = null;

	private IDMStore.TagCategory tagCategory;

	public Tag(String tagValue_, String tagType_,
			IDMStore.TagCategory tagCategory_, String []tagOptions_) {

		tagValue = tagValue_;
		tagType = tagType_;
		// The caller's array is stored as given, not copied.
		tagOptions = tagOptions_;
		tagCategory = tagCategory_;
	}

	public Tag() {

		tagValue = null;
		tagType = null;
		tagOptions = null;
		tagCategory = null;
	}

	/**
	 * @return the tagValue
	 */
	public String getTagValue() {
		return tagValue;
	}

	/**
	 * @return the tagType
	 */
	public String getTagType() {
		return tagType;
	}

	/**
	 * @param type the tagType to set
	 */
	public void setTagType(String type) {
		tagType = type;
	}

	/**
	 * @param value the tagValue to set
	 */
	public void setTagValue(String value) {
		tagValue = value;
	}

	/**
	 * @return the tagOptions
	 */
	public String[] getTagOptions() {
		// Returns the stored array itself, so changes made by the caller show up in this tag.
		return tagOptions;
	}

	/**
	 * @param tagOptions the tagOptions to set
	 */
	public void setTagOptions(String[] tagOptions) {
		this.tagOptions = tagOptions;
	}

	/**
	 * @return the tagCategory
	 */
	public IDMStore.TagCategory getTagCategory() {
		return tagCategory;
	}

	/**
	 * @param tagCategory the tagCategory to set
	 */
	public void setTagCategory(IDMStore.TagCategory tagCategory) {
		this.tagCategory = tagCategory;
	}
}
