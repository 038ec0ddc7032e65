/*
 * Fills the local quote, category, author and nationality stores from three sources: JSON files
 * bundled as assets, a server response, and prebuilt database files copied from assets. Both JSON
 * paths deserialize each array element with JSONSerializer, clear its id, set its type to 1 before
 * writing, and skip records whose business id is already stored. The two counting imports are
 * static synchronized, so they share the class lock and never run at the same time. copyDatabases
 * records dbVersion as 3 only after all four files are in place, and the two-argument asset import
 * records dataImported whatever the outcome.
 */
package com.talretra.everydayenglish.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;

import com.talretra.everydayenglish.common.AppLog;
import com.talretra.everydayenglish.common.AppPreferences;
import com.talretra.everydayenglish.database.Author;
import com.talretra.everydayenglish.database.Category;
import com.talretra.everydayenglish.database.Nationality;
import com.talretra.everydayenglish.database.Quote;
import com.talretra.everydayenglish.entity.HttpResult;
import com.dalvoro.serializer.json.JSONSerializer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * @description 数据导入
 */

public class DataImporter {

    /**
     * 导入内置数据
     */
    public static synchronized long importAssetData(Context context) {
        // Returns the total rows inserted across all four sections. A record whose business id is
        // empty is inserted without a duplicate check, while one whose id is already stored is
        // skipped. Any exception in reading, parsing or inserting stops all later sections, and
        // the count reached so far is returned.
        AssetManager assets = context.getAssets();
        JSONSerializer serializer = new JSONSerializer();
        long count = 0;
        try {
            String jsonText;
            JSONArray jsonArray;
            //导入系统名言
            jsonText = readAssetText(assets, "quote.json");
            // readAssetText returns null for a missing or unreadable asset; the section is parsed
            // only when isNotEmptyString accepts the text.
            if (DeviceUtils.isNotEmptyString(jsonText)) {
                QuoteDao quoteDao = new QuoteDao(context);
                jsonArray = new JSONArray(jsonText);
                Quote quote;
                for (int i = 0; i < jsonArray.length(); i++) {
                    quote = serializer.deSerialize(jsonArray.getJSONObject(i), Quote.class);
                    //quote_id不能为空，且数据库里面没有相同的quote_id
                    if (DeviceUtils.isNotEmptyString(quote.getQuoteId())) {
                        if (quoteDao.existsQuote(quote.getQuoteId())) {
                            continue;
                        }
                    }
                    // The id is cleared so the JSON's id value is not inserted, and type is forced
                    // to 1, the same value the server import writes.
                    quote.setId(null);
                    quote.setType(1);
                    quoteDao.insertQuote(quote);
                    count++;
                }
                // Show order is renumbered only when at least one quote was added; at this point
                // count holds quote rows only, because the other sections run later.
                if (count > 0)
                    quoteDao.renumberShowOrder();
            }
            //导入系统分组
            jsonText = readAssetText(assets, "category.json");
            if (DeviceUtils.isNotEmptyString(jsonText)) {
                CategoryUtil categoryUtil = new CategoryUtil(context);
                jsonArray = new JSONArray(jsonText);
                Category category;
                for (int i = 0; i < jsonArray.length(); i++) {
                    category = serializer.deSerialize(jsonArray.getJSONObject(i), Category.class);
                    //category_id不能为空，且数据库里面没有相同的category_id
                    if (DeviceUtils.isNotEmptyString(category.getCategoryId())) {
                        if (categoryUtil.existsCategory(category.getCategoryId())) {
                            continue;
                        }
                    }
                    category.setId(null);
                    category.setType(1);
                    categoryUtil.insertCategory(category);
                    count++;
                }
            }
            //导入系统作者
            jsonText = readAssetText(assets, "author.json");
            if (DeviceUtils.isNotEmptyString(jsonText)) {
                AuthorUtil authorUtil = new AuthorUtil(context);
                jsonArray = new JSONArray(jsonText);
                Author author;
                for (int i = 0; i < jsonArray.length(); i++) {
                    author = serializer.deSerialize(jsonArray.getJSONObject(i), Author.class);
                    //author_id不能为空，且数据库里面没有相同的author_id
                    if (DeviceUtils.isNotEmptyString(author.getAuthorId())) {
                        if (authorUtil.existsAuthor(author.getAuthorId())) {
                            continue;
                        }
                    }
                    author.setId(null);
                    author.setType(1);
                    authorUtil.insertAuthor(author);
                    count++;
                }
            }
            //导入系统国家
            jsonText = readAssetText(assets, "nationality.json");
            if (DeviceUtils.isNotEmptyString(jsonText)) {
                NationalityUtil nationalityUtil = new NationalityUtil(context);
                jsonArray = new JSONArray(jsonText);
                Nationality nationality;
                for (int i = 0; i < jsonArray.length(); i++) {
                    nationality = serializer.deSerialize(jsonArray.getJSONObject(i), Nationality.class);
                    //nationality_id不能为空，且数据库里面没有相同的nationality_id
                    if (DeviceUtils.isNotEmptyString(nationality.getNationalityId())) {
                        if (nationalityUtil.existsNationality(nationality.getNationalityId())) {
                            continue;
                        }
                    }
                    nationality.setId(null);
                    nationality.setType(1);
                    nationalityUtil.insertNationality(nationality);
                    count++;
                }
            }
        } catch (Exception ex) {
            // The exception is printed, not logged with AppLog, and not rethrown, so a failure
            // shows up only as a smaller count.
            ex.printStackTrace();
        }
        return count;
    }

    /**
     * Imports the bundled JSON assets and marks the import as done; true when rows were added.
     */
    public static boolean importAssetData(Context context, SharedPreferences preferences) {
        // dataImported is set true even when count is 0 or an exception cut the import short, so
        // the flag records that an import ran, not that rows were added.
        long count = importAssetData(context);
        AppPreferences.dataImported.putPreference(preferences, true);
        return count > 0;
    }

    /**
     * 导入服务器上的数据
     *
     * @param httpResult 服务器返回结果
     */
    public static synchronized long importServerData(Context context, HttpResult httpResult) throws JSONException {
        // Unlike the asset import, JSON errors propagate as JSONException, and each section runs
        // only when the response has its key. Sections run in the order quotes, nationalities,
        // categories, authors. Only inserts are counted; updates are not.
        JSONArray jsonArray;
        JSONSerializer serializer = new JSONSerializer();
        List<String> dataList;
        boolean isCreate, isUpdate;
        long count = 0;
        //导入服务器名言
        if (httpResult.response.has("quotes")) {
            jsonArray = httpResult.response.getJSONArray("quotes");
            QuoteDao quoteDao = new QuoteDao(context);
            // Stored ids are loaded once before the loop and not refreshed while inserting, so two
            // elements with the same new id are both inserted.
            dataList = quoteDao.listQuoteIds();
            Quote quote;
            for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                quote = serializer.deSerialize(jsonArray.getJSONObject(i), Quote.class);
                // Records without an id are skipped entirely, unlike the asset import, which
                // inserts them.
                if (quote.getQuoteId() == null)
                    continue;
                isCreate = !dataList.contains(quote.getQuoteId());
                if (!isCreate) {
                    // An existing record is overwritten only when updateType is exactly the string
                    // "1"; any other value, including null, leaves it unchanged. Example: a stored
                    // id arriving with updateType "0" reaches continue and changes nothing.
                    isUpdate = "1".equals(quote.getUpdateType());
                    if (isUpdate) {//已经包含名言,执行更新
                        quote.setId(null);
                        quote.setType(1);
                        quoteDao.updateQuote(quote);
                        AppLog.info("已经包含名言,执行更新" + quote.getQuoteId());
                    }
                    continue;
                }
                quote.setId(null);
                quote.setType(1);
                quoteDao.insertQuote(quote);
                count++;
            }
        }
        //导入服务器上国家
        if (httpResult.response.has("nationalitys")) {
            // The response keys must match the server spelling exactly, including nationalitys and
            // categorys.
            jsonArray = httpResult.response.getJSONArray("nationalitys");
            NationalityUtil nationalityUtil = new NationalityUtil(context);
            dataList = nationalityUtil.listNationalityIds();
            Nationality nationality;
            for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                nationality = serializer.deSerialize(jsonArray.getJSONObject(i), Nationality.class);
                if (nationality.getNationalityId() == null)
                    continue;
                isCreate = !dataList.contains(nationality.getNationalityId());
                if (!isCreate) {
                    isUpdate = "1".equals(nationality.getUpdateType());
                    if (isUpdate) {//已经包含国家,执行更新
                        nationality.setId(null);
                        nationality.setType(1);
                        nationalityUtil.updateNationality(nationality);
                        AppLog.info("已经包含国家,执行更新" + nationality.getNationalityId());
                    }
                    continue;
                }
                nationality.setId(null);
                nationality.setType(1);
                nationalityUtil.insertNationality(nationality);
                count++;
            }
        }
        //导入服务器上分类
        if (httpResult.response.has("categorys")) {
            jsonArray = httpResult.response.getJSONArray("categorys");
            CategoryUtil categoryUtil = new CategoryUtil(context);
            // The same snapshot rule as for quotes applies: repeated new category ids inside one
            // response are each inserted.
            dataList = categoryUtil.listCategoryIds();
            Category category;
            for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                category = serializer.deSerialize(jsonArray.getJSONObject(i), Category.class);
                if (category.getCategoryId() == null)
                    continue;
                isCreate = !dataList.contains(category.getCategoryId());
                if (!isCreate) {
                    isUpdate = "1".equals(category.getUpdateType());
                    if (isUpdate) {//已经包含分类,执行更新
                        category.setId(null);
                        category.setType(1);
                        categoryUtil.updateCategory(category);
                        AppLog.info("已经包含分类,执行更新" + category.getCategoryId());
                    }
                    continue;
                }
                category.setId(null);
                category.setType(1);
                categoryUtil.insertCategory(category);
                count++;
            }
        }
        //导入服务器上作者
        if (httpResult.response.has("authors")) {
            jsonArray = httpResult.response.getJSONArray("authors");
            AuthorUtil authorUtil = new AuthorUtil(context);
            dataList = authorUtil.listAuthorIds();
            Author author;
            for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                author = serializer.deSerialize(jsonArray.getJSONObject(i), Author.class);
                if (author.getAuthorId() == null)
                    continue;
                isCreate = !dataList.contains(author.getAuthorId());
                if (!isCreate) {
                    isUpdate = "1".equals(author.getUpdateType());
                    if (isUpdate) {//已经包含作者,执行更新
                        author.setId(null);
                        author.setType(1);
                        authorUtil.updateAuthor(author);
                        AppLog.info("已经包含作者,执行更新" + author.getAuthorId());
                    }
                    continue;
                }
                author.setId(null);
                author.setType(1);
                authorUtil.insertAuthor(author);
                count++;
            }
        }

        // Counts inserts across the four sections; a response with none of the keys returns 0.
        return count;
    }

    /**
     * 读取asset文本文件
     *
     * @param filename 文件名
     */
    private static String readAssetText(AssetManager assets, String filename) {
        // Lines are joined without separators, so the returned text contains no line breaks; JSON
        // parsing does not need them.
        StringBuilder builder = new StringBuilder();
        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader reader = null;
        String line;
        try {
            is = assets.open(filename);
            // UTF-8 is fixed, so the asset files must be encoded in it.
            isr = new InputStreamReader(is, "UTF-8");
            reader = new BufferedReader(isr);
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            return builder.toString();
        } catch (Exception e) {
            // Any failure, such as a missing asset, prints the trace and returns null instead of
            // partial text.
            e.printStackTrace();
            return null;
        } finally {
            // Each stream is closed separately, and a close failure is only printed, leaving the
            // value already chosen for return unchanged.
            if (is != null)
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (isr != null)
                try {
                    isr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (reader != null)
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * Copies four database files in a fixed order and stops at the first failure, leaving files
     * copied earlier in place. A later call copies only what is still missing, because existing
     * files count as success.
     */
    public static boolean copyDatabases(Context context, SharedPreferences preferences) {
        if (!copyDatabaseFile(context, "quote.db"))
            return false;
        if (!copyDatabaseFile(context, "category.db"))
            return false;
        if (!copyDatabaseFile(context, "author.db"))
            return false;
        if (!copyDatabaseFile(context, "nationality.db"))
            return false;
        // Reached only when all four files were copied or already existed.
        AppPreferences.dbVersion.putPreference(preferences, 3);
        return true;
    }

    /**
     * 将内置数据库文件拷贝到应用的在数据库目录
     *
     * @param dbFileName 数据库文件名
     */
    private static boolean copyDatabaseFile(Context context, String dbFileName) {
        // getDatabasePath gives the standard database location for this name, so the copied file
        // sits where database files of that name are looked up.
        File dbFile = context.getDatabasePath(dbFileName);
        // An existing file is never overwritten, so a newer bundled copy does not replace it.
        if (!dbFile.exists()) {
            InputStream is = null;
            FileOutputStream os = null;
            File dir = dbFile.getParentFile();
            // The parent folder may be missing on first run; if it cannot be created, the method
            // reports failure without opening the asset.
            if (!dir.exists() && !dir.mkdirs()) {
                //创建目录失败
                return false;
            }
            AssetManager assets = context.getAssets();
            try {
                is = assets.open(dbFileName);
                os = new FileOutputStream(dbFile);
                // Each read fills at most 1024 bytes, and -1 ends the loop; for example, a
                // 2500-byte asset needs at least three writes of 1024, 1024 and 452 bytes.
                byte[] buffer = new byte[1024];
                int length;
                while ((length = is.read(buffer)) != -1) {
                    os.write(buffer, 0, length);
                }
                AppLog.info(String.format("拷贝数据库成功 %1$s,%2$s", dbFileName, dbFile.getAbsolutePath()));
                // The true result is settled before finally closes the streams; a failure while
                // closing is only printed and does not change it.
                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
                // A partly written file is deleted so the next call finds no file and copies again
                // instead of treating the fragment as complete.
                if (dbFile.exists()) {
                    dbFile.delete();
                }
                AppLog.info(String.format("拷贝数据库失败 %1$s,%2$s", dbFileName, dbFile.getAbsolutePath()));
                return false;
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // An existing file counts as success, and its contents are not checked.
            AppLog.info("数据库文件已存在 " + dbFile.getAbsolutePath());
            return true;
        }
    }
}
