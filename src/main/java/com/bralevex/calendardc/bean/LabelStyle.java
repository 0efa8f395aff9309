/*
 * Plain holder for a label's display settings: format and function strings, unit, stretch and
 * width options, a text style and a list of TextItem sub-values. Accessors only copy values in and
 * out, and nothing here checks ranges or links one field to another.
 */
package com.bralevex.calendardc.bean;

import java.util.List;

public class LabelStyle {

	/**
	 * Only DisplaySingleLine, IncludeUnit, StretchH and StretchW get explicit starting values;
	 * ShowUnit and WidthStyle start at 0, and the strings and the list start at null.
	 */
	public int DisplaySingleLine = 0;   // 需要转行时，0：自动转行 1：是否加...
	public String Format;
	public String Func;
	public String FuncFormular;
	public String FuncValue;
	public int IncludeUnit = 1;   // 是否包含单位
	public int ShowUnit;
	public int StretchH = 0;   // 高度自动拉伸
	public int StretchW = 0;   // 宽度自动拉伸
	public String SubType;
	public List<TextItem> SubTypeValues;
	public String TextStyle;
	public String ValueOfFuncValue ;
	public int WidthStyle;

	public LabelStyle(){

	}

	public void setDisplaySingleLine(int displaySingleLine) {
		DisplaySingleLine = displaySingleLine;
	}

	public void setFormat(String format) {
		Format = format;
	}

	public void setFunc(String func) {
		Func = func;
	}

	public void setFuncFormular(String funcFormular) {
		FuncFormular = funcFormular;
	}

	public void setFuncValue(String funcValue) {
		FuncValue = funcValue;
	}

	public void setIncludeUnit(int includeUnit) {
		IncludeUnit = includeUnit;
	}

	public void setShowUnit(int showUnit) {
		ShowUnit = showUnit;
	}

	public void setStretchH(int stretchH) {
		StretchH = stretchH;
	}

	public void setStretchW(int stretchW) {
		StretchW = stretchW;
	}

	public void setSubType(String subType) {
		SubType = subType;
	}

	/**
	 * Stores the caller's list itself, and getSubTypeValues returns that same list, so changes
	 * made through either side show up in both.
	 */
	public void setSubTypeValues(List<TextItem> subTypeValues) {
		SubTypeValues = subTypeValues;
	}

	public void setTextStyle(String textStyle) {
		TextStyle = textStyle;
	}

	public void setValueOfFuncValue(String valueOfFuncValue) {
		ValueOfFuncValue = valueOfFuncValue;
	}

	public void setWidthStyle(int widthStyle) {
		WidthStyle = widthStyle;
	}

	public String getFormat() {
		return Format;
	}

	public int getShowUnit() {
		return ShowUnit;
	}

	public int getWidthStyle() {
		return WidthStyle;
	}

	public String getTextStyle() {
		return TextStyle;
	}

	public String getFuncValue() {
		return FuncValue;
	}

	public String getValueOfFuncValue() {
		return ValueOfFuncValue;
	}

	public String getFunc() {
		return Func;
	}

	public String getFuncFormular() {
		return FuncFormular;
	}
	public String getSubType() {
		return SubType;
	}

	public int getDisplaySingleLine() {
		return DisplaySingleLine;
	}

	public int getStretchW() {
		return StretchW;
	}

	public int getStretchH() {
		return StretchH;
	}

	public int getIncludeUnit() {
		return IncludeUnit;
	}

	public List<TextItem> getSubTypeValues() {
		return SubTypeValues;
	}
}
