/*
 * Describes a nationality record stored in table_nationality of nationality.db and mapped to JSON,
 * following the same annotation pattern as Author and Category. Apart from the integer row key id
 * and the INTEGER type column, every stored field is TEXT, including area and population size.
 * updateType is exchanged in JSON only.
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

/**
 * Unlike Author and Category, this class is not declared final. The provider authority and the
 * content path nationality are set here.
 */
@SQLEntity
@SQLTable(name = "table_nationality",
        databaseName = "nationality.db",
        databaseType = SQLTable.DatabaseNameType.CONSTANT,
        version = 3)
@SQLContentProvider(contentPath = "nationality",
        authorities = "com.talretra.everydayenglish.database.Nationality")
@JSONEntity
public class Nationality {

    /**
     * Row key marked with SQLId. As an Integer it can be null.
     */
    @JSONField(name = "id")
    @SQLId
    private Integer id;

    /**
     * Text identifier separate from id. Author stores a value under a column with this same name.
     */
    @JSONField(name = "nationalityId")
    @SQLColumn(name = "nationality_id",
            type = SQLColumnType.TEXT,
            persistent = true)
    private String nationalityId;

    @JSONField(name = "name")
    @SQLColumn(name = "name",
            type = SQLColumnType.TEXT,
            persistent = true)
    private String name;

    /**
     * Full and short names each have a translated counterpart, giving four independent TEXT
     * columns.
     */
    @JSONField(name = "shortName")
    @SQLColumn(name = "short_name",
            type = SQLColumnType.TEXT,
            persistent = true)
    private String shortName;

    @JSONField(name = "nameTranslate")
    @SQLColumn(name = "name_translate",
            type = SQLColumnType.TEXT,
            persistent = true)
    private String nameTranslate;

    @JSONField(name = "shortNameTranslate")
    @SQLColumn(name = "short_name_translate",
            type = SQLColumnType.TEXT,
            persistent = true)
    private String shortNameTranslate;

    /**
     * Area, capital and political system are stored as free text.
     */
    @JSONField(name = "area")
    @SQLColumn(name = "area",
            type = SQLColumnType.TEXT,
            persistent = true)
    private String area;

    @JSONField(name = "capital")
    @SQLColumn(name = "capital",
            type = SQLColumnType.TEXT,
            persistent = true)
    private String capital;

    @JSONField(name = "politicalSystem")
    @SQLColumn(name = "political_system",
            type = SQLColumnType.TEXT,
            persistent = true)
    private String politicalSystem;

    /**
     * Population size is TEXT, so SQL ordering on it compares strings rather than numbers.
     */
    @JSONField(name = "populationSize")
    @SQLColumn(name = "population_size",
            type = SQLColumnType.TEXT,
            persistent = true)
    private String populationSize;

    @JSONField(name = "description")
    @SQLColumn(name = "description",
            type = SQLColumnType.TEXT,
            persistent = true)
    private String description;

    /**
     * Stored as plain text, with nothing here checking its form.
     */
    @JSONField(name = "descriptionUrl")
    @SQLColumn(name = "description_url",
            type = SQLColumnType.TEXT,
            persistent = true)
    private String descriptionUrl;

    @JSONField(name = "notes")
    @SQLColumn(name = "notes",
            type = SQLColumnType.TEXT,
            persistent = true)
    private String notes;

    /**
     * The only INTEGER column besides the row key, with a declared default of 0.
     */
    @JSONField(name = "type")
    @SQLColumn(name = "type",
            type = SQLColumnType.INTEGER,
            persistent = true,
            defaultValue = "0")
    private Integer type;

    /**
     * Marked not persistent, so it travels in JSON but has no column. Its key is given as the
     * annotation value.
     */
    @JSONField("updateType")
    @SQLColumn(persistent = false)
    private String updateType;

    /**
     * Getters return fields as held, with no fallback, so any of them can be null.
     */
    public String getArea() {
        return area;
    }

    public String getCapital() {
        return capital;
    }

    public String getDescription() {
        return description;
    }

    public String getDescriptionUrl() {
        return descriptionUrl;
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

    public String getNationalityId() {
        return nationalityId;
    }

    public String getNotes() {
        return notes;
    }

    public String getPoliticalSystem() {
        return politicalSystem;
    }

    public String getPopulationSize() {
        return populationSize;
    }

    public String getShortName() {
        return shortName;
    }

    public String getShortNameTranslate() {
        return shortNameTranslate;
    }

    public Integer getType() {
        return type;
    }

    public String getUpdateType() {
        return updateType;
    }

    /**
     * Setters assign without checks and accept null.
     */
    public void setArea(String area) {
        this.area = area;
    }

    public void setCapital(String capital) {
        this.capital = capital;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDescriptionUrl(String descriptionUrl) {
        this.descriptionUrl = descriptionUrl;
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

    public void setNationalityId(String nationalityId) {
        this.nationalityId = nationalityId;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setPoliticalSystem(String politicalSystem) {
        this.politicalSystem = politicalSystem;
    }

    public void setPopulationSize(String populationSize) {
        this.populationSize = populationSize;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public void setShortNameTranslate(String shortNameTranslate) {
        this.shortNameTranslate = shortNameTranslate;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setUpdateType(String updateType) {
        this.updateType = updateType;
    }
}
