package com.belnotor.android.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One row per saved search term. The database assigns the id.
 */
@DatabaseTable(tableName = "search_history")
public class SearchHistoryEntity {

	@DatabaseField(generatedId = true)
	private long id;
	
	@DatabaseField
	public String key_word;
}
