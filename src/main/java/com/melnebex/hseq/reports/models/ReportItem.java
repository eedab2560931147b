/*
 * Holds one form field's definition and its entered state: title, database id, field and text
 * input types, mandatory and visibility flags, the typed value and the selected spinner index.
 * Every constructor chains into the five-argument one, which sets the default index from the field
 * type. A radiobutton_largetext item can hold a nested ReportItem. The class is Serializable, so a
 * nested item is serialized along with its parent.
 */
package com.melnebex.hseq.reports.models;

import java.io.Serializable;

public class ReportItem implements Serializable {

	private static final long serialVersionUID = 1L;
	private String title;
	private boolean mandatory;
	private String value;
	private String dbId;
	private int index;
	/**
	 * Android array resource for spinner choices; it stays 0 when the six-argument constructor is
	 * not used.
	 */
	private int spinnerArrayId;
	/**
	 * Only stored and returned here; nothing in this class reads it.
	 */
	private int largeEditFieldId;
	/**
	 * Only items set through setSpinnerType differ from normal.
	 */
	private SpinnerTypeEnum spinnerType = SpinnerTypeEnum.normal;
	private FieldTypeEnum fieldType;
	private TextFieldTypeEnum textfieldType;
	private ReportItem radiobutton_largetext;
	/**
	 * Cleared only by the constructor that takes showInForm or by the setter.
	 */
	private boolean showInForm = true;
	/**
	 * Null until setXmlTitle is called; no constructor sets it.
	 */
	private String xmlTitle;
	
	
	
	public enum FieldTypeEnum {
		textfield, largetext, spinner, radiobutton, label, radiobutton_largetext;
		
		/**
		 * Matches exact, case-sensitive names, so null or an unknown name such as "Spinner" falls
		 * back to textfield.
		 */
		public static FieldTypeEnum getFieldType(String type) {
			if("textfield".equals(type)) return textfield;
			if("largetext".equals(type)) return largetext;
			if("spinner".equals(type)) return spinner;
			if("radiobutton".equals(type)) return radiobutton;
			if("label".equals(type)) return label;
			if("radiobutton_largetext".equals(type)) return radiobutton_largetext;
			
			return FieldTypeEnum.textfield;
		}
	};
	public enum TextFieldTypeEnum {date, datetime, number, normal, phone};
	public enum SpinnerTypeEnum {normal, receiver };
	
	public ReportItem(String title, FieldTypeEnum fieldType, TextFieldTypeEnum textfieldType, String dbId, boolean mandatory) {
		this.title = title;
		this.fieldType = fieldType;
		this.textfieldType = textfieldType;
		this.dbId = dbId;
		this.mandatory = mandatory;
		
		// Called for its side effect: index becomes 1 for radiobutton fields and 0 for all others.
		// The return value is ignored.
		getDefaultIndex();
	}
	
	public ReportItem(String title, FieldTypeEnum fieldType, String dbId, boolean mandatory, boolean showInForm) {
		// The text input type defaults to normal; the visibility flag is applied after the chained
		// constructor runs.
		this(title, fieldType, TextFieldTypeEnum.normal, dbId, mandatory);
		this.showInForm = showInForm;
	}

	public ReportItem(String title, FieldTypeEnum fieldType, String dbId, boolean mandatory) {
		this(title, fieldType, TextFieldTypeEnum.normal, dbId, mandatory);
	}
	
	public ReportItem(String title, FieldTypeEnum fieldType, TextFieldTypeEnum textfieldType, String dbId, boolean mandatory, int spinnerArrayId) {
		this(title, fieldType, textfieldType, dbId, mandatory);
		this.spinnerArrayId = spinnerArrayId;
	}

	
	/**
	 * Overwrites index as well as returning it, so calling this discards any selection made
	 * earlier through setIndex.
	 */
	public int getDefaultIndex() {
		if(fieldType == FieldTypeEnum.radiobutton) {
        	index = 1;
        }
		else {
			index = 0;
		}
		
		return index;
	}
	
	public String getDbId() {
		return dbId;
	}
	
	

	public void setDbId(String dbId) {
		this.dbId = dbId;
	}

	// Return title
	public String getTitle() {
		return title;
	}
	
	// Set title
	public void setTitle(String title) {
		this.title = title;
	}

	// True if required otherwise false
	public boolean isMandatory() {
		return mandatory;
	}
	
	// Set mandatory true or false
	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}
	
	// Return value
	public String getValue() {
		return value;
	}

	// Set value
	public void setValue(String value) {
		this.value = value;
	}

	// Return current item from spinner
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
	
	// Return field type
	public FieldTypeEnum getFieldType() {
		return fieldType;
	}
	/**
	 * Changing the type does not recompute index; call getDefaultIndex afterwards to reset it.
	 */
	public void setFieldType(FieldTypeEnum fieldType) {
		this.fieldType = fieldType;
	}
	
	// Return text field type
	public TextFieldTypeEnum getTextfieldType() {
		return textfieldType;
	}
	public void setTextfieldType(TextFieldTypeEnum textinputType) {
		this.textfieldType = textinputType;
	}
	public int getSpinnerArrayId() {
		return spinnerArrayId;
	}
	public void setSpinnerArrayId(int spinnerArrayId) {
		this.spinnerArrayId = spinnerArrayId;
	}
	/**
	 * Static access to the serialization version constant.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public int getLargeEditFieldId() {
		return largeEditFieldId;
	}
	public void setLargeEditFieldId(int largeEditFieldId) {
		this.largeEditFieldId = largeEditFieldId;
	}
	public ReportItem getRadiobutton_largetext() {
		return radiobutton_largetext;
	}
	public void setRadiobutton_largetext(ReportItem radiobutton_largetext) {
		this.radiobutton_largetext = radiobutton_largetext;
	}
	public SpinnerTypeEnum getSpinnerType() {
		return spinnerType;
	}
	public void setSpinnerType(SpinnerTypeEnum spinnerType) {
		this.spinnerType = spinnerType;
	}

	public boolean isShowInForm() {
		return showInForm;
	}

	public void setShowInForm(boolean showInForm) {
		this.showInForm = showInForm;
	}

	public String getXmlTitle() {
		return xmlTitle;
	}

	public void setXmlTitle(String xmlTitle) {
		this.xmlTitle = xmlTitle;
	}
}
