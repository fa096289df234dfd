/*
 * Stores one phrase row as a persisted model and fills its table from an XML asset. parse walks
 * the asset's Row elements with a pull parser. It copies each child element's text into the field
 * with the same name and saves the item when the Row closes. The two static queries read rows
 * back, both limited to the "spa" locale, and the getters return the native, target and phonetic
 * texts.
 */
package air.com.phrasepack.entities;

import air.com.phrasepack.activeandroid.Model;
import air.com.phrasepack.activeandroid.annotation.Column;
import air.com.phrasepack.activeandroid.query.Select;
import air.com.phrasepack.utils.AssetsUtil;

import android.content.Context;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SpecificItem extends Model{

    /**
     * Every column name equals the XML child element name that parse reads into it, so a new
     * column needs a matching branch in parse.
     */
    @Column(name = "file_id")
    public String file_id;

    @Column(name = "group_key")
    public int group_key;

    @Column(name = "subfield_key")
    public String subfield_key;

    @Column(name = "show_key")
    public int show_key;

    @Column(name = "essential")
    public int essential;

    @Column(name = "main_cat")
    public int main_cat;

    @Column(name = "sub_cat")
    public int sub_cat;

    @Column(name = "locale")
    public String locale;

    @Column(name = "formal")
    public String formal;

    @Column(name = "trial")
    public int trial;

    @Column(name = "text_native")
    public String text_native;

    @Column(name = "text_target")
    public String text_target;

    @Column(name = "text_phonetics")
    public String text_phonetics;


    /**
     * Reads the whole asset in one pass and saves rows as it goes, with no return value and no
     * error signal, since every exception is printed and swallowed. A failure partway stops the
     * loop and leaves the rows already saved in place. For example, Integer.parseInt on empty text
     * for group_key throws NumberFormatException into the last catch.
     */
    public static void parse(Context context) {
        // Gives a field element met before the first Row somewhere to go; that placeholder is
        // saved only if a Row end tag follows it.
        SpecificItem currentItem = new SpecificItem();

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();

            xpp.setInput(AssetsUtil.getXML("pp_specifics", context), null);

            while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
                switch (xpp.getEventType()) {
                    case XmlPullParser.START_TAG:
                        if (xpp.getName().equals("Row")) {
                            // A fresh instance per Row keeps values from the previous row out of
                            // this one, and elements missing from a row leave ints at 0 and
                            // strings null.
                            currentItem = new SpecificItem();
                        }
                        else if (xpp.getName().equals("file_id")) {
                            // nextText consumes the element's text and leaves the parser on that
                            // element's END_TAG, so the END_TAG case below sees this name, not
                            // Row, and saves nothing.
                            currentItem.file_id = xpp.nextText();
                        }
                        else if (xpp.getName().equals("group_key")) {
                            // Example: <group_key>0</group_key> sets group_key to 0, the value
                            // getSubItems filters on.
                            currentItem.group_key = Integer.parseInt(xpp.nextText());
                        }
                        else if (xpp.getName().equals("subfield_key")) {
                            currentItem.subfield_key = xpp.nextText();
                        }
                        else if (xpp.getName().equals("show_key")) {
                            currentItem.show_key = Integer.parseInt(xpp.nextText());
                        }
                        else if (xpp.getName().equals("essential")) {
                            currentItem.essential = Integer.parseInt(xpp.nextText());
                        }
                        else if (xpp.getName().equals("main_cat")) {
                            currentItem.main_cat = Integer.parseInt(xpp.nextText());
                        }
                        else if (xpp.getName().equals("sub_cat")) {
                            currentItem.sub_cat = Integer.parseInt(xpp.nextText());
                        }
                        else if (xpp.getName().equals("locale")) {
                            currentItem.locale = xpp.nextText();
                        }
                        else if (xpp.getName().equals("formal")) {
                            currentItem.formal = xpp.nextText();
                        }
                        else if (xpp.getName().equals("trial")) {
                            currentItem.trial = Integer.parseInt(xpp.nextText());
                        }
                        else if (xpp.getName().equals("text_native")) {
                            currentItem.text_native = xpp.nextText();
                        }
                        else if (xpp.getName().equals("text_target")) {
                            currentItem.text_target = xpp.nextText();
                        }
                        else if (xpp.getName().equals("text_phonetics")) {
                            currentItem.text_phonetics = xpp.nextText();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (xpp.getName().equals("Row")) {
                            // The Row end is the only save point, so an item is written after all
                            // of its child elements have been read.
                            currentItem.save();
                        }
                        break;
                }

                xpp.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The local text is the native column; the next two getters return the target and phonetic
     * columns.
     */
    public String getLocalText() {
        return text_native;
    }

    public String getTargetText() {
        return text_target;
    }

    public String getTargetPhonetic() {
        return text_phonetics;
    }

    /**
     * Returns the rows of one subfield whose group_key is 0 and whose locale is "spa"; rows of
     * other groups or locales never appear here.
     */
    public static List<SpecificItem> getSubItems(String subfield_key) {
        return new Select().from(SpecificItem.class).where("subfield_key = ? and group_key = 0 and locale = ?", subfield_key, "spa").execute();
    }

    /**
     * Looks a row up by its id column, still limited to the "spa" locale, and returns at most one
     * match.
     */
    public static SpecificItem getItemForId(long actionId) {
        return new Select().from(SpecificItem.class).where("id = ? and locale = ?", actionId, "spa").executeSingle();
    }
}
