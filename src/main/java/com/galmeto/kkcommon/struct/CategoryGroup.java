/*
 * A titled, subtitled list of CategoryItem entries, built on NamedKey.
 */
package com.galmeto.kkcommon.struct;

import java.util.ArrayList;

public class CategoryGroup extends NamedKey {
	
	public String title;
	public String subtitle;
	public ArrayList<CategoryItem> entries;

}
