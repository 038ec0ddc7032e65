/*
 * Describes one author record that is both a row of table_author in author.db and a JSON object.
 * Each field carries a camelCase JSON key and, where stored, a snake_case column name. The class
 * holds only fields and plain accessors; storage, JSON conversion and provider access rest on the
 * annotations and on AuthorProvider. Most columns are TEXT, including the dates, while type and
 * authorType are INTEGER with column defaults 0 and -1. updateType travels in JSON but is marked
 * not persistent.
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
 * Author, Category and Nationality each name their own database file rather than sharing one, and
 * all three declare version 3.
 */
@SQLEntity
@SQLTable(name = "table_author",
    databaseName = "author.db",
    databaseType = SQLTable.DatabaseNameType.CONSTANT,
    version = 3)
@SQLContentProvider(contentPath = "author",
    authorities = "com.talretra.everydayenglish.database.Author")
@JSONEntity
public final class Author
{
    /**
     * Row key marked with SQLId and carried in JSON as id. As an Integer it can hold null.
     */
    @JSONField(name = "id")
    @SQLId
    private Integer id;

    /**
     * Integer column with a declared default of 0.
     */
    @JSONField(name = "type")
    @SQLColumn(name = "type",
        type = SQLColumnType.INTEGER,
        persistent = true,
        defaultValue = "0")
    private Integer type;

    /**
     * Text identifier kept separate from the integer row key id.
     */
    @JSONField(name = "authorId")
    @SQLColumn(name = "author_id",
        type = SQLColumnType.TEXT,
        persistent = true)
    private String authorId;

    /**
     * Declared default -1, unlike type, which defaults to 0.
     */
    @JSONField(name = "authorType")
    @SQLColumn(name = "author_type",
        type = SQLColumnType.INTEGER,
        persistent = true,
        defaultValue = "-1")
    private Integer authorType;

    @JSONField(name = "name")
    @SQLColumn(name = "name",
        type = SQLColumnType.TEXT,
        persistent = true)
    private String name;

    /**
     * The name, its note, the translated name and the translation note are four separate TEXT
     * columns, and nothing here links them.
     */
    @JSONField(name = "nameNote")
    @SQLColumn(name = "name_note", 
		type = SQLColumnType.TEXT,
		persistent = true)
    private String nameNote;

    @JSONField(name = "nameTranslate")
    @SQLColumn(name = "name_translate",
        type = SQLColumnType.TEXT,
        persistent = true)
    private String nameTranslate;

    @JSONField(name = "nameTranslateNote")
    @SQLColumn(name = "name_translate_note",
        type = SQLColumnType.TEXT,
        persistent = true)
    private String nameTranslateNote;

    @JSONField(name = "professionalTitle")
    @SQLColumn(name = "professional_title",
        type = SQLColumnType.TEXT,
        persistent = true)
    private String professionalTitle;

    /**
     * nationalityId and nationality are stored side by side. Nationality declares a column of the
     * same name, nationality_id, but nothing in this class ties the two together.
     */
    @JSONField(name = "nationalityId")
    @SQLColumn(name = "nationality_id",
        type = SQLColumnType.TEXT,
        persistent = true)
    private String nationalityId;

    @JSONField(name = "nationality")
    @SQLColumn(name = "nationality",
        type = SQLColumnType.TEXT,
        persistent = true)
    private String nationality;

    @JSONField(name = "intro")
    @SQLColumn(name = "intro",
        type = SQLColumnType.TEXT,
        persistent = true)
    private String intro;

    /**
     * Kept as plain text, and nothing here checks its form.
     */
    @JSONField(name = "introUrl")
    @SQLColumn(name = "intro_url",
        type = SQLColumnType.TEXT,
        persistent = true)
    private String introUrl;

    @JSONField(name = "description")
    @SQLColumn(name = "description",
        type = SQLColumnType.TEXT,
        persistent = true)
    private String description;

    @JSONField(name = "deriveInfo")
    @SQLColumn(name = "derive_info",
        type = SQLColumnType.TEXT,
        persistent = true)
    private String deriveInfo;

    /**
     * Birth and death dates are TEXT, not date types. They keep whatever format the incoming data
     * has and compare as strings in SQL.
     */
    @JSONField(name = "birthDate")
    @SQLColumn(name = "birth_date",
        type = SQLColumnType.TEXT,
        persistent = true)
    private String birthDate;

    @JSONField(name = "deadDate")
    @SQLColumn(name = "dead_date",
        type = SQLColumnType.TEXT,
        persistent = true)
    private String deadDate;

    @JSONField(name = "notes")
    @SQLColumn(name = "notes",
        type = SQLColumnType.TEXT,
        persistent = true)
    private String notes;

    @JSONField(name = "connection")
    @SQLColumn(name = "connection",
        type = SQLColumnType.TEXT,
        persistent = true)
    private String connection;

    /**
     * Marked not persistent, so it is carried only in JSON and is not a table column. The JSON key
     * is given as the annotation value rather than through name=.
     */
    @JSONField("updateType")
    @SQLColumn(persistent = false)
    private String updateType;

    /**
     * Getters return the field as held, with no fallback. The Integer ones can return null even
     * though their columns declare defaults.
     */
    public String getAuthorId() {
        return authorId;
    }

    public Integer getAuthorType() {
        return authorType;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public String getConnection() {
        return connection;
    }

    public String getDeadDate() {
        return deadDate;
    }

    public String getDeriveInfo() {
        return deriveInfo;
    }

    public String getDescription() {
        return description;
    }

    public Integer getId() {
        return id;
    }

    public String getIntro() {
        return intro;
    }

    public String getIntroUrl() {
        return introUrl;
    }

    public String getName() {
        return name;
    }

    public String getNameNote() {
        return nameNote;
    }

    public String getNameTranslate() {
        return nameTranslate;
    }

    public String getNameTranslateNote() {
        return nameTranslateNote;
    }

    public String getNationality() {
        return nationality;
    }

    public String getNationalityId() {
        return nationalityId;
    }

    public String getNotes() {
        return notes;
    }

    public String getProfessionalTitle() {
        return professionalTitle;
    }

    public Integer getType() {
        return type;
    }

    public String getUpdateType() {
        return updateType;
    }

    /**
     * Setters assign directly with no checks, so null or any string is accepted.
     */
    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public void setAuthorType(Integer authorType) {
        this.authorType = authorType;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public void setConnection(String connection) {
        this.connection = connection;
    }

    public void setDeadDate(String deadDate) {
        this.deadDate = deadDate;
    }

    public void setDeriveInfo(String deriveInfo) {
        this.deriveInfo = deriveInfo;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setIntroUrl(String introUrl) {
        this.introUrl = introUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameNote(String nameNote) {
        this.nameNote = nameNote;
    }

    public void setNameTranslate(String nameTranslate) {
        this.nameTranslate = nameTranslate;
    }

    public void setNameTranslateNote(String nameTranslateNote) {
        this.nameTranslateNote = nameTranslateNote;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public void setNationalityId(String nationalityId) {
        this.nationalityId = nationalityId;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setProfessionalTitle(String professionalTitle) {
        this.professionalTitle = professionalTitle;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setUpdateType(String updateType) {
        this.updateType = updateType;
    }
}
