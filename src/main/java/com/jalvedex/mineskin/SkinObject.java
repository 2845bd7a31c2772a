/*
 * A plain holder of one skin's fields, filled field by field and read by the screens.
 */
package com.jalvedex.mineskin;

import com.parse.ParseFile;

/**
 * One skin row as LoadDataAsync reads it. Index is its position in Utils.ParseObjectList.
 */
public class SkinObject {
	int Index, Vote, Download, Type, AdsClick;
	String Id, Date, Name, Detail, AdsPackage;
	ParseFile Icon, Skin;
	boolean IsAds;
}
