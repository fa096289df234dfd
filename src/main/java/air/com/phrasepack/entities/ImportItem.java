package air.com.phrasepack.entities;

/**
 * One own phrase read from a restored backup, before it is saved as a ContentItem.
 */
public class ImportItem {

    public String file_id;
    public String target_text;
    public String native_text;
    public String phonetic_text;
    public boolean is_favourite;
}
