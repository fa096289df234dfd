package air.com.phrasepack.entities;

import air.com.phrasepack.Application;
import air.com.phrasepack.activeandroid.Model;
import air.com.phrasepack.activeandroid.annotation.Column;
import air.com.phrasepack.activeandroid.query.Select;
import air.com.phrasepack.utils.AssetsUtil;

import android.content.Context;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * A subcategory of a main category, imported from the pp_categories asset; sub_cat is the value
 * ContentItem.getList(main, sub) filters on.
 */
public class Category extends Model {

	@Column(name = "main_cat")
	public int main_cat;
	@Column(name = "sub_cat")
	public int sub_cat;
	@Column(name = "name_eus")
	public String name_eus;
	@Column(name = "name_spa")
	public String name_spa;

	public static List<Category> getSubCategories(int mainCategoryId) {
		return new Select().from(Category.class).where("main_cat = ?", mainCategoryId).orderBy("sub_cat").execute();
	}

	public int getSubCategoryId() {
		return sub_cat;
	}

	/**
	 * The name in the native language: Spanish for a Spanish device, English otherwise.
	 */
	public String getLocalName() {
		return "spa".equals(Application.NATIVE_ISO) ? name_spa : name_eus;
	}

	/**
	 * Reads the pp_categories XML asset and saves one row per Row element.
	 */
	public static void parse(Context context) {
		Category category = new Category();
		try {
			XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
			xpp.setInput(AssetsUtil.getXML("pp_categories", context), null);
			for (int type = xpp.getEventType(); type != XmlPullParser.END_DOCUMENT; type = xpp.next()) {
				if (type == XmlPullParser.START_TAG) {
					if (xpp.getName().equals("Row")) {
						category = new Category();
					} else if (xpp.getName().equals("main_cat")) {
						category.main_cat = Integer.parseInt(xpp.nextText());
					} else if (xpp.getName().equals("sub_cat")) {
						category.sub_cat = Integer.parseInt(xpp.nextText());
					} else if (xpp.getName().equals("name_eus")) {
						category.name_eus = xpp.nextText();
					} else if (xpp.getName().equals("name_spa")) {
						category.name_spa = xpp.nextText();
					}
				} else if (type == XmlPullParser.END_TAG && xpp.getName().equals("Row")) {
					category.save();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
