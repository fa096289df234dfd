/*
 * Checks the content import and the query layer against the data the application loads at start.
 * Row counts are compared with the number of <Row> elements in the bundled XML asset, and calling
 * Application.onCreate again shows that the import is skipped while the table has rows and runs
 * again once it is emptied. Select with where, execute and executeSingle is exercised with bound
 * arguments, inline literals and a query with no match. The getList tests set Cache's formality
 * before each query, since the filter follows it. Helpers count rows per model class and reduce
 * lists to file ids.
 */
package air.com.phrasepack;

import air.com.phrasepack.activeandroid.query.Delete;
import air.com.phrasepack.activeandroid.query.Select;
import air.com.phrasepack.entities.Category;
import air.com.phrasepack.entities.ContentItem;
import air.com.phrasepack.entities.SpecificItem;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

/** The ORM stand-in's and the content import's rules that launch and the phrase lists rest on. */
public class OrmAndImportTest extends AppTestBase {

    @Test
    public void contentIsImportedOnceAndOnlyIntoAnEmptyTable() throws Exception {
        // The table must hold exactly as many rows as the asset has <Row> elements, so the import
        // neither drops nor duplicates rows.
        int rows = rowsInAsset("pp_content");
        assertEquals(rows, count(ContentItem.class));
        int specifics = count(SpecificItem.class), categories = count(Category.class);
        assertTrue(specifics > 0 && categories > 0);

        // A second onCreate on the live application must leave all three tables at their counts,
        // so no rows are added while the tables are filled.
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(rows, count(ContentItem.class));
        assertEquals(specifics, count(SpecificItem.class));
        assertEquals(categories, count(Category.class));

        // Emptying only ContentItem and rerunning onCreate must refill it to the asset's count.
        new Delete().from(ContentItem.class).execute();
        assertEquals(0, count(ContentItem.class));
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(rows, count(ContentItem.class));
    }

    @Test
    public void whereBindsArgumentsAndExecuteSingleGivesNullWhenNothingMatches() {
        // Two placeholders are bound in order, file_id then locale, and exactly one row matches.
        List<ContentItem> spa = new Select().from(ContentItem.class).where("file_id = ? and locale = ?", "p008", "spa").execute();
        assertEquals(1, spa.size());
        assertEquals("¿Alguien aquí habla inglés?", spa.get(0).tx_spa_m);
        // A where clause with its literal written inline and no arguments works as well.
        ContentItem hello = new Select().from(ContentItem.class).where("file_id = 'p001'").executeSingle();
        assertEquals("Hola", hello.tx_spa_m);
        int rows = count(ContentItem.class);
        // A boolean argument is bound and must match every row while nothing is favourite yet; the
        // count is taken first to compare against.
        assertEquals(rows, new Select().from(ContentItem.class).where("is_favorite = ?", false).execute().size());
        // The quotes in the argument are bound as part of one value, so no file_id equals it and
        // executeSingle gives null.
        assertNull(new Select().from(ContentItem.class).where("file_id = ?", "x' or '1'='1").executeSingle());
        assertNull(ContentItem.getItemForId(-1));

        // save on a loaded item updates it in place: the count stays the same, and reloading by
        // getId shows the change.
        hello.isFavorite = true;
        hello.save();
        assertEquals(rows, count(ContentItem.class));
        assertTrue(ContentItem.getItemForId(hello.getId()).isFavorite);
    }

    @Test
    public void getListFiltersByFormalityVisibilityAndLocale() {
        // Under informal, informal p004 is listed and formal p003 is not; p008 appears once and in
        // its spa locale, the last row has trial 0, and f007 is filtered out of category 3.
        Cache.setFormalSettings(R.id.environment_informal);
        List<ContentItem> people = ContentItem.getList(1);
        List<String> ids = fileIds(people);
        assertTrue(ids.contains("p004") && !ids.contains("p003"));
        assertEquals(ids.indexOf("p008"), ids.lastIndexOf("p008"));
        assertEquals("spa", people.get(ids.indexOf("p008")).locale);
        assertEquals(0, people.get(people.size() - 1).trial);
        assertFalse(fileIds(ContentItem.getList(3)).contains("f007"));

        // Under formal the reverse holds, while the common p001 is listed in both.
        Cache.setFormalSettings(R.id.environment_formal);
        ids = fileIds(ContentItem.getList(1));
        assertTrue(ids.contains("p003") && !ids.contains("p004") && ids.contains("p001"));
        // The two-argument getList also narrows to sub_cat 1 and still applies the formality
        // filter.
        List<ContentItem> greetings = ContentItem.getList(1, 1);
        assertTrue(fileIds(greetings).contains("p003") && !fileIds(greetings).contains("p004"));
        for (ContentItem item : greetings) {
            assertEquals(1, item.sub_cat);
        }
    }

    private static int count(Class<? extends air.com.phrasepack.activeandroid.Model> type) {
        return new Select().from(type).execute().size();
    }

    private static List<String> fileIds(List<ContentItem> items) {
        List<String> ids = new ArrayList<String>();
        for (ContentItem item : items) {
            ids.add(item.file_id);
        }
        return ids;
    }

    /** The number of rows the shipped XML asset holds. */
    private static int rowsInAsset(String name) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("xml/" + name + ".xml")) {
            // The \A delimiter matches only at the input's start, so next() returns the whole
            // stream as one token.
            String xml = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            // A limit of -1 keeps trailing empty pieces, so pieces minus one counts the
            // occurrences; e.g. "a<Row>b<Row>" splits into three pieces, giving 2.
            return xml.split("<Row>", -1).length - 1;
        }
    }
}
