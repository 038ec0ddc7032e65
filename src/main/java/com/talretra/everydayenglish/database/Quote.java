/*
 * Holds one quote record whose fields are declared, through the annotations on the class and on
 * each field, both as columns of table_quote in quote.db and as keys of a JSON form. The content,
 * translation, author and tidier texts are TEXT columns with camel-case JSON keys. The flag,
 * counter and date fields carry serialize = false on their JSON annotation and have column
 * defaults instead. Callers fill and read the record through plain getters and setters that do no
 * checking, and getContentWrapSpace is the only method that derives a value.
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
 * The table version is 3 and the database name is declared as a constant. The content provider
 * authority is exactly this class's fully qualified name, with content path quote.
 */
@JSONEntity()
@SQLEntity()
@SQLTable(version = 3, name = "table_quote", databaseName = "quote.db", databaseType = SQLTable.DatabaseNameType.CONSTANT)
@SQLContentProvider(authorities = "com.talretra.everydayenglish.database.Quote", contentPath = "quote")
public final class Quote {
    @SQLId
    @JSONField(name = "id")
    private Integer id;

    /**
     * Flag columns are SHORT with default 0. Because the field type is boxed Short, a Quote built
     * with new holds null here until a setter runs, so callers that unbox it must check for null
     * first.
     */
    @SQLColumn(name = "is_favorite", type = SQLColumnType.SHORT, defaultValue = "0")
    @JSONField(serialize = false)
    private Short isFavorite;

    @SQLColumn(name = "is_feedback", type = SQLColumnType.SHORT, defaultValue = "0")
    @JSONField(serialize = false)
    private Short isFeedback;

    @SQLColumn(name = "is_shared", type = SQLColumnType.SHORT, defaultValue = "0")
    @JSONField(serialize = false)
    private Short isShared;

    /**
     * Usage counters are LONG columns with default 0 and, like the flags, carry serialize = false,
     * which leaves them out of the JSON mapping declared here.
     */
    @SQLColumn(name = "visit_count", type = SQLColumnType.LONG, defaultValue = "0")
    @JSONField(serialize = false)
    private Long visitCount;

    // 点击次数
    @SQLColumn(name = "click_count", type = SQLColumnType.LONG, defaultValue = "0")
    @JSONField(serialize = false)
    private Long clickCount;

    @SQLColumn(name = "display_count", type = SQLColumnType.LONG, defaultValue = "0")
    @JSONField(serialize = false)
    private Long displayCount;

    /**
     * The date columns default to -1 rather than 0 and are stored as LONG, while tidyDate and
     * contentTranslateDate further down are TEXT.
     */
    @SQLColumn(name = "last_visit_date", type = SQLColumnType.LONG, defaultValue = "-1")
    @JSONField(serialize = false)
    private Long lastVisitDate;

    @SQLColumn(name = "last_display_date", type = SQLColumnType.LONG, defaultValue = "-1")
    @JSONField(serialize = false)
    private Long lastDisplayDate;

    /**
     * From here on, each TEXT field's JSON key is the camel-case form of its column name, for
     * example category_sub_id becomes categorySubId.
     */
    @SQLColumn(name = "category_id", type = SQLColumnType.TEXT)
    @JSONField(name = "categoryId")
    private String categoryId;

    @SQLColumn(name = "category_sub_id", type = SQLColumnType.TEXT)
    @JSONField(name = "categorySubId")
    private String categorySubId;

    /**
     * The column and the key keep the spelling tider, unlike tidier below; renaming either one
     * changes the stored column or the expected JSON key.
     */
    @SQLColumn(name = "tider_author_id", type = SQLColumnType.TEXT)
    @JSONField(name = "tiderAuthorId")
    private String tiderAuthorId;

    @SQLColumn(name = "tidier", type = SQLColumnType.TEXT)
    @JSONField(name = "tidier")
    private String tidier;

    @SQLColumn(name = "tidier_note", type = SQLColumnType.TEXT)
    @JSONField(name = "tidierNote")
    private String tidierNote;

    @SQLColumn(name = "tidy_date", type = SQLColumnType.TEXT)
    @JSONField(name = "tidyDate")
    private String tidyDate;

    @SQLColumn(name = "quote_id", type = SQLColumnType.TEXT)
    @JSONField(name = "quoteId")
    private String quoteId;

    @SQLColumn(name = "key", type = SQLColumnType.TEXT)
    @JSONField(name = "key")
    private String key;

    @SQLColumn(name = "short_key", type = SQLColumnType.TEXT)
    @JSONField(name = "shortKey")
    private String shortKey;

    @SQLColumn(name = "content", type = SQLColumnType.TEXT)
    @JSONField(name = "content")
    private String content;

    @SQLColumn(name = "content_articulation", type = SQLColumnType.TEXT)
    @JSONField(name = "contentArticulation")
    private String contentArticulation;

    /**
     * The JSON key ends in upper-case USA, not the Usa that the camel-case pattern would give, so
     * incoming JSON must use that exact spelling.
     */
    @SQLColumn(name = "content_articulation_usa", type = SQLColumnType.TEXT)
    @JSONField(name = "contentArticulationUSA")
    private String contentArticulationUSA;

    @SQLColumn(name = "content_correlation_url", type = SQLColumnType.TEXT)
    @JSONField(name = "contentCorrelationUrl")
    private String contentCorrelationUrl;

    @SQLColumn(name = "content_translate", type = SQLColumnType.TEXT)
    @JSONField(name = "contentTranslate")
    private String contentTranslate;

    /**
     * contentNote and contentNotes are two separate columns that differ only by the trailing s;
     * setting one does not touch the other.
     */
    @SQLColumn(name = "content_note", type = SQLColumnType.TEXT)
    @JSONField(name = "contentNote")
    private String contentNote;

    @SQLColumn(name = "content_notes", type = SQLColumnType.TEXT)
    @JSONField(name = "contentNotes")
    private String contentNotes;

    @SQLColumn(name = "content_author", type = SQLColumnType.TEXT)
    @JSONField(name = "contentAuthor")
    private String contentAuthor;

    @SQLColumn(name = "content_author_translate", type = SQLColumnType.TEXT)
    @JSONField(name = "contentAuthorTranslate")
    private String contentAuthorTranslate;

    @SQLColumn(name = "content_author_id", type = SQLColumnType.TEXT)
    @JSONField(name = "contentAuthorId")
    private String contentAuthorId;

    @SQLColumn(name = "content_from", type = SQLColumnType.TEXT)
    @JSONField(name = "contentFrom")
    private String contentFrom;

    @SQLColumn(name = "content_translate_date", type = SQLColumnType.TEXT)
    @JSONField(name = "contentTranslateDate")
    private String contentTranslateDate;

    @SQLColumn(name = "content_translate_note", type = SQLColumnType.TEXT)
    @JSONField(name = "contentTranslateNote")
    private String contentTranslateNote;

    @SQLColumn(name = "content_translate_about", type = SQLColumnType.TEXT)
    @JSONField(name = "contentTranslateAbout")
    private String contentTranslateAbout;

    @SQLColumn(name = "content_translate_author_id", type = SQLColumnType.TEXT)
    @JSONField(name = "contentTranslateAuthorId")
    private String contentTranslateAuthorId;

    @SQLColumn(name = "content_translate_author", type = SQLColumnType.TEXT)
    @JSONField(name = "contentTranslateAuthor")
    private String contentTranslateAuthor;

    @SQLColumn(name = "content_description", type = SQLColumnType.TEXT)
    @JSONField(name = "contentDescription")
    private String contentDescription;

    @SQLColumn(name = "content_translate_description", type = SQLColumnType.TEXT)
    @JSONField(name = "contentTranslateDescription")
    private String contentTranslateDescription;

    /**
     * type is an INTEGER column defaulting to 0 and, unlike the counters, it is part of the JSON
     * mapping.
     */
    @SQLColumn(name = "type", type = SQLColumnType.INTEGER, defaultValue = "0")
    @JSONField(name = "type")
    private Integer type;

    /**
     * showOrderNumber is a DOUBLE defaulting to -1 and is mapped to JSON, so its value can arrive
     * with the record.
     */
    @SQLColumn(name = "show_order_number", type = SQLColumnType.DOUBLE, defaultValue = "-1")
    @JSONField(name = "showOrderNumber")
    private Double showOrderNumber;

    /**
     * persistent = false keeps updateType out of the table while still mapping it to the JSON key
     * updateType.
     */
    @SQLColumn(persistent = false)
    @JSONField("updateType")
    private String updateType;

    /**
     * Getters return the boxed field as stored, so any of them can return null for a Quote whose
     * fields were never set.
     */
    public String getCategoryId() {
        return categoryId;
    }

    public String getCategorySubId() {
        return categorySubId;
    }

    public Long getClickCount() {
        return clickCount;
    }

    public String getContent() {
        return content;
    }

    public String getContentArticulation() {
        return contentArticulation;
    }

    public String getContentArticulationUSA() {
        return contentArticulationUSA;
    }

    public String getContentAuthor() {
        return contentAuthor;
    }

    public String getContentAuthorId() {
        return contentAuthorId;
    }

    public String getContentAuthorTranslate() {
        return contentAuthorTranslate;
    }

    public String getContentCorrelationUrl() {
        return contentCorrelationUrl;
    }

    public String getContentDescription() {
        return contentDescription;
    }

    public String getContentFrom() {
        return contentFrom;
    }

    public String getContentNote() {
        return contentNote;
    }

    public String getContentNotes() {
        return contentNotes;
    }

    public String getContentTranslate() {
        return contentTranslate;
    }

    public String getContentTranslateAbout() {
        return contentTranslateAbout;
    }

    public String getContentTranslateAuthor() {
        return contentTranslateAuthor;
    }

    public String getContentTranslateAuthorId() {
        return contentTranslateAuthorId;
    }

    public String getContentTranslateDate() {
        return contentTranslateDate;
    }

    public String getContentTranslateDescription() {
        return contentTranslateDescription;
    }

    public String getContentTranslateNote() {
        return contentTranslateNote;
    }

    /**
     * Replaces each ordinary space U+0020 with a no-break space U+00A0. For content "to be or", it
     * returns the same three words joined by two U+00A0 characters, and other whitespace such as
     * tabs is left as is. content must be non-null, because replace is called on it directly and a
     * null content throws NullPointerException.
     */
    public String getContentWrapSpace() {
        return content.replace(" ", "\u00A0");
    }

    public Long getDisplayCount() {
        return displayCount;
    }

    public Integer getId() {
        return id;
    }

    public Short getIsFavorite() {
        return isFavorite;
    }

    public Short getIsFeedback() {
        return isFeedback;
    }

    public Short getIsShared() {
        return isShared;
    }

    public String getKey() {
        return key;
    }

    public Long getLastDisplayDate() {
        return lastDisplayDate;
    }

    public Long getLastVisitDate() {
        return lastVisitDate;
    }

    public String getQuoteId() {
        return quoteId;
    }

    public String getShortKey() {
        return shortKey;
    }

    public Double getShowOrderNumber() {
        return showOrderNumber;
    }

    public String getTiderAuthorId() {
        return tiderAuthorId;
    }

    public String getTidier() {
        return tidier;
    }

    public String getTidierNote() {
        return tidierNote;
    }

    public String getTidyDate() {
        return tidyDate;
    }

    public Integer getType() {
        return type;
    }

    public String getUpdateType() {
        return updateType;
    }

    public Long getVisitCount() {
        return visitCount;
    }

    /**
     * Setters store the value as given, including null, with no check or conversion.
     */
    public void setCategoryId(String value) {
        categoryId = value;
    }

    public void setCategorySubId(String value) {
        categorySubId = value;
    }

    public void setClickCount(Long value) {
        clickCount = value;
    }

    public void setContent(String value) {
        content = value;
    }

    public void setContentArticulation(String value) {
        contentArticulation = value;
    }

    public void setContentArticulationUSA(String value) {
        contentArticulationUSA = value;
    }

    public void setContentAuthor(String value) {
        contentAuthor = value;
    }

    public void setContentAuthorId(String value) {
        contentAuthorId = value;
    }

    public void setContentAuthorTranslate(String value) {
        contentAuthorTranslate = value;
    }

    public void setContentCorrelationUrl(String value) {
        contentCorrelationUrl = value;
    }

    public void setContentDescription(String value) {
        contentDescription = value;
    }

    public void setContentFrom(String value) {
        contentFrom = value;
    }

    public void setContentNote(String value) {
        contentNote = value;
    }

    public void setContentNotes(String value) {
        contentNotes = value;
    }

    public void setContentTranslate(String value) {
        contentTranslate = value;
    }

    public void setContentTranslateAbout(String value) {
        contentTranslateAbout = value;
    }

    public void setContentTranslateAuthor(String value) {
        contentTranslateAuthor = value;
    }

    public void setContentTranslateAuthorId(String value) {
        contentTranslateAuthorId = value;
    }

    public void setContentTranslateDate(String value) {
        contentTranslateDate = value;
    }

    public void setContentTranslateDescription(String value) {
        contentTranslateDescription = value;
    }

    public void setContentTranslateNote(String value) {
        contentTranslateNote = value;
    }

    public void setDisplayCount(Long value) {
        displayCount = value;
    }

    public void setId(Integer value) {
        id = value;
    }

    /**
     * Flag setters take Short, so callers must pass a value such as (short) 1; an int literal does
     * not convert to Short without the cast.
     */
    public void setIsFavorite(Short value) {
        isFavorite = value;
    }

    public void setIsFeedback(Short value) {
        isFeedback = value;
    }

    public void setIsShared(Short value) {
        isShared = value;
    }

    public void setKey(String value) {
        key = value;
    }

    /**
     * Date setters take Long; -1 is the column default for these dates.
     */
    public void setLastDisplayDate(Long value) {
        lastDisplayDate = value;
    }

    public void setLastVisitDate(Long value) {
        lastVisitDate = value;
    }

    public void setQuoteId(String value) {
        quoteId = value;
    }

    public void setShortKey(String value) {
        shortKey = value;
    }

    /**
     * This setter takes Double, so an int order such as 5 must be written as 5.0 or a Double,
     * because an int argument does not box to Double.
     */
    public void setShowOrderNumber(Double value) {
        showOrderNumber = value;
    }

    public void setTiderAuthorId(String value) {
        tiderAuthorId = value;
    }

    public void setTidier(String value) {
        tidier = value;
    }

    public void setTidierNote(String value) {
        tidierNote = value;
    }

    public void setTidyDate(String value) {
        tidyDate = value;
    }

    public void setType(Integer value) {
        type = value;
    }

    /**
     * updateType is not a column, so setting it changes only the object and its JSON form.
     */
    public void setUpdateType(String value) {
        updateType = value;
    }

    public void setVisitCount(Long value) {
        visitCount = value;
    }
}
