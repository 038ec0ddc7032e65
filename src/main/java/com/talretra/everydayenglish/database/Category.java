/*
 * Describes a category record stored in table_category of category.db and mapped to JSON,
 * following the same field-to-column pattern as Author. categoryId is a text identifier separate
 * from the integer row key. parentId and type are INTEGER columns with declared defaults -1 and 0.
 */
package com.talretra.everydayenglish.database;

import com.dalvoro.model.SQLColumn;
import com.dalvoro.model.SQLColumnType;
import com.dalvoro.model.SQLEntity;
import com.dalvoro.model.SQLId;
import com.dalvoro.model.SQLTable;
import com.dalvoro.model.provider.SQLContentProvider;
import com.dalvoro.serializer.json.JSONEntity;
import com.dalvoro.serializer.json.JSONField;

@SQLEntity
@SQLTable(name = "table_category",
    databaseName = "category.db",
    databaseType = SQLTable.DatabaseNameType.CONSTANT,
    version = 3)
@SQLContentProvider(contentPath = "category",
    authorities = "com.talretra.everydayenglish.database.Category")
@JSONEntity
public final class Category
{

    @JSONField(name = "id")
    @SQLId
    private Integer id;

    /**
     * Carried only in JSON and marked not persistent, so it has no column in table_category.
     */
    @JSONField("updateType")
    @SQLColumn(persistent = false)
    private String updateType;

	@JSONField(name = "categoryId")
	@SQLColumn(name = "category_id",
		type = SQLColumnType.TEXT,
		persistent = true)
	private String categoryId;

	@JSONField(name = "name")
	@SQLColumn(name = "name",
		type = SQLColumnType.TEXT,
		persistent = true)
	private String name;

    @JSONField(name = "nameTranslate")
    @SQLColumn(name = "name_translate",
            type = SQLColumnType.TEXT,
            persistent = true)
    private String nameTranslate;

	/**
	 * INTEGER, whereas categoryId is TEXT, so this column cannot hold a categoryId value. Its
	 * default is -1.
	 */
	@JSONField(name = "parentId")
	@SQLColumn(name = "parent_id",
		type = SQLColumnType.INTEGER,
		persistent = true,
		defaultValue = "-1")
	private Integer parentId;

	@JSONField(name = "type")
	@SQLColumn(name = "type",
		type = SQLColumnType.INTEGER,
		persistent = true,
		defaultValue = "0")
	private Integer type;

	/**
	 * Plain accessors with no checks or fallbacks. Integer getters can return null.
	 */
	public String getCategoryId() {
		return categoryId;
	}

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

    public String getNameTranslate() {
        return nameTranslate;
    }

	public Integer getParentId() {
		return parentId;
	}

	public Integer getType() {
		return type;
	}

    public String getUpdateType() {
        return updateType;
    }

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

    public void setNameTranslate(String nameTranslate) {
        this.nameTranslate = nameTranslate;
    }

	public void setParentId(Integer parentId) {
		this.parentId = parentId;
	}

	public void setType(Integer type) {
		this.type = type;
	}

    public void setUpdateType(String updateType) {
        this.updateType = updateType;
    }
}
