/*
 * Stores phrase rows in a ContentItems table through the activeandroid Model layer, loads them
 * from a bundled XML asset, and reads them back for display. parse walks the XML with a pull
 * parser, fills one ContentItem per Row element and saves it when the Row closes. The static
 * queries select rows by category, subfield, id, favorite ids or search text, and the category
 * lists pass through filter so that a spa-locale row replaces the common row with the same
 * file_id. Instance getters choose a text or phonetic column at run time by building a field name
 * from Application.NATIVE_ISO and the gender value from Cache, then reading that field by
 * reflection; category 99 reads the own_* columns instead. Favorite state lives in the id
 * collection held by Cache, which changeFavoriteStatus edits and writes back.
 */
package air.com.phrasepack.entities;

import air.com.phrasepack.Application;
import air.com.phrasepack.Cache;
import air.com.phrasepack.activeandroid.Model;
import air.com.phrasepack.activeandroid.annotation.Column;
import air.com.phrasepack.activeandroid.annotation.Table;
import air.com.phrasepack.activeandroid.query.Select;
import air.com.phrasepack.utils.AssetsUtil;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Extends Model, which supplies the getId and save calls used below. The table name is also
 * written out literally in the subquery inside search, so renaming the table means changing both
 * places.
 */
@Table(name = "ContentItems")
public class ContentItem extends Model {


	// VARIABLES
	@Column(name = "main_cat")
	public int main_cat;
	/**
	 * Only getList(int, int) matches on this column.
	 */
	@Column(name = "sub_cat")
	public int sub_cat;
	/**
	 * The category lists accept only "common" or "spa", and search accepts only "common". filter
	 * relies on these two values so that a spa row can hide the common row with the same file_id.
	 */
	@Column(name = "locale")
	public String locale;
	/**
	 * The category lists and getFavorites sort trial DESC before any other key, so higher trial
	 * values lead those lists; search puts is_favorite ahead of it.
	 */
	@Column(name = "trial")
	public int trial;

	/**
	 * The category lists and getList() keep rows whose formal equals the formal setting from Cache
	 * or the literal "c", so "c" rows appear under any setting.
	 */
	@Column(name = "formal")
	public String formal;
	/**
	 * Stored as is_favorite and used in the ordering of the category lists and search.
	 * changeFavoriteStatus updates this field in memory, while the isFavorite() method reads the
	 * Cache id set and not this field.
	 */
	@Column(name = "is_favorite")
	public boolean isFavorite;

	// MOBILE VARS
	@Column(name = "group_key")
	public int group_key;
	/**
	 * filter uses this key to pair a common row with its spa counterpart. The comparison is
	 * TextUtils.equals, so two rows whose ids are both null also count as a pair.
	 */
	@Column(name = "file_id")
	public String file_id;
	/**
	 * getList() requires the literal 'none' here, getSubItems matches this value exactly, and
	 * search uses it to pull in the group_key 1 rows of a matched subfield.
	 */
	@Column(name = "subfield_key")
	public String subfield_key;
	/**
	 * Rows appear in the category lists, getList() and search only when this is 1. getSubItems,
	 * getItemForId and getFavorites do not check it.
	 */
	@Column(name = "show_key")
	public int show_key;
	/**
	 * This is an int, but the category-list ordering treats '' or '0' as a 10000 penalty and every
	 * other value as 0. Within one trial value, rows with a nonzero essential therefore come
	 * first, then favorites, then essential ascending. For example, non-favorite rows with
	 * essential 2, 0 and 1 come out as 1, 2, 0.
	 */
	@Column(name = "essential")
	public int essential;

  /**
   * Read in place of the language columns when the category argument is 99, and matched with LIKE
   * in search. parse never sets the own_* fields, so rows imported from XML keep the empty
   * default.
   */
  @Column(name = "own_native")
  public String own_native = "";
  /**
   * getTargetText returns this for category 99.
   */
  @Column(name = "own_target")
  public String own_target = "";
  /**
   * getTargetPhonetic returns this for category 99.
   */
  @Column(name = "own_phonetics")
  public String own_phonetics = "";

	// Non persistent variables
	public boolean isGroup;

	public boolean isOpen;

	public boolean isQuickAction;

	/**
	 * Each active_ flag defaults to 1, so a row whose XML lacks the tag counts as active. Of these
	 * flags, only active_spa is tested by the queries in this class.
	 */
	@Column(name = "active_eus")
	public int active_eus = 1;
	/**
	 * Text columns follow the pattern tx_<code>_<suffix> and phonetic columns ph_<code>_<suffix>.
	 * The reflective getters build these names as strings at run time, so renaming a field breaks
	 * the lookup at run time rather than at compile time. search also groups its results by this
	 * column.
	 */
	@Column(name = "tx_eus_f")
	public String tx_eus_f = "";
	/**
	 * getLocalText and getTargetText return this value when their reflective lookup fails. The eus
	 * set has no ph_ columns, so a ph_eus_ lookup always throws NoSuchFieldException.
	 */
	@Column(name = "tx_eus_m")
	public String tx_eus_m = "";

	// Tagalog
	@Column(name = "active_tga")
	public int active_tga = 1;
	@Column(name = "tx_tga_f")
	public String tx_tga_f = "";
	@Column(name = "tx_tga_m")
	public String tx_tga_m = "";
	@Column(name = "ph_tga_f")
	public String ph_tga_f = "";
	@Column(name = "ph_tga_m")
	public String ph_tga_m = "";

	// Thai
	@Column(name = "active_tha")
	public int active_tha = 1;
	@Column(name = "tx_tha_f")
	public String tx_tha_f = "";
	@Column(name = "tx_tha_m")
	public String tx_tha_m = "";
	@Column(name = "ph_tha_f")
	public String ph_tha_f = "";
	@Column(name = "ph_tha_m")
	public String ph_tha_m = "";

	// German
	@Column(name = "active_ger")
	public int active_ger = 1;
	@Column(name = "tx_ger_f")
	public String tx_ger_f = "";
	@Column(name = "tx_ger_m")
	public String tx_ger_m = "";
	@Column(name = "ph_ger_f")
	public String ph_ger_f = "";
	@Column(name = "ph_ger_m")
	public String ph_ger_m = "";

	@Column(name = "active_euk")
	public int active_euk = 1;
	@Column(name = "tx_euk_f")
	public String tx_euk_f = "";
	@Column(name = "tx_euk_m")
	public String tx_euk_m = "";
	@Column(name = "ph_euk_f")
	public String ph_euk_f = "";
	@Column(name = "ph_euk_m")
	public String ph_euk_m = "";

	// Italian
	@Column(name = "active_ita")
	public int active_ita = 1;
	@Column(name = "tx_ita_f")
	public String tx_ita_f = "";
	@Column(name = "tx_ita_m")
	public String tx_ita_m = "";
	@Column(name = "ph_ita_f")
	public String ph_ita_f = "";
	@Column(name = "ph_ita_m")
	public String ph_ita_m = "";

	// Spanish
	@Column(name = "active_spa")
	public int active_spa = 1;
	/**
	 * getTargetText, getTargetPhonetic and the saveOwnPhrase methods read the spa columns by name.
	 * active_spa must be 1 in the three getList methods, getSubItems and search, but getItemForId
	 * and getFavorites ignore it.
	 */
	@Column(name = "tx_spa_f")
	public String tx_spa_f = "";
	@Column(name = "tx_spa_m")
	public String tx_spa_m = "";
	@Column(name = "ph_spa_f")
	public String ph_spa_f = "";
	@Column(name = "ph_spa_m")
	public String ph_spa_m = "";

	// Japanese
	@Column(name = "active_jpn")
	public int active_jpn = 1;
	@Column(name = "tx_jpn_f")
	public String tx_jpn_f = "";
	@Column(name = "tx_jpn_m")
	public String tx_jpn_m = "";
	@Column(name = "ph_jpn_f")
	public String ph_jpn_f = "";
	@Column(name = "ph_jpn_m")
	public String ph_jpn_m = "";

	// French
	@Column(name = "active_fra")
	public int active_fra = 1;
	@Column(name = "tx_fra_f")
	public String tx_fra_f = "";
	@Column(name = "tx_fra_m")
	public String tx_fra_m = "";
	@Column(name = "ph_fra_f")
	public String ph_fra_f = "";
	@Column(name = "ph_fra_m")
	public String ph_fra_m = "";

	// Korean
	@Column(name = "active_kor")
	public int active_kor = 1;
	@Column(name = "tx_kor_f")
	public String tx_kor_f = "";
	@Column(name = "tx_kor_m")
	public String tx_kor_m = "";
	@Column(name = "ph_kor_f")
	public String ph_kor_f = "";
	@Column(name = "ph_kor_m")
	public String ph_kor_m = "";

	// Mandarin
	@Column(name = "active_cma")
	public int active_cma = 1;
	@Column(name = "tx_cma_f")
	public String tx_cma_f = "";
	@Column(name = "tx_cma_m")
	public String tx_cma_m = "";
	@Column(name = "ph_cma_f")
	public String ph_cma_f = "";
	@Column(name = "ph_cma_m")
	public String ph_cma_m = "";

	// Portuguese
	@Column(name = "active_por")
	public int active_por = 1;
	@Column(name = "tx_por_f")
	public String tx_por_f = "";
	@Column(name = "tx_por_m")
	public String tx_por_m = "";
	@Column(name = "ph_por_f")
	public String ph_por_f = "";
	@Column(name = "ph_por_m")
	public String ph_por_m = "";

	// Indonesian
	@Column(name = "active_ids")
	public int active_ids = 1;
	@Column(name = "tx_ids_f")
	public String tx_ids_f = "";
	@Column(name = "tx_ids_m")
	public String tx_ids_m = "";
	@Column(name = "ph_ids_f")
	public String ph_ids_f = "";
	@Column(name = "ph_ids_m")
	public String ph_ids_m = "";

	// Russian
	@Column(name = "active_rus")
	public int active_rus = 1;
	@Column(name = "tx_rus_f")
	public String tx_rus_f = "";
	@Column(name = "tx_rus_m")
	public String tx_rus_m = "";
	@Column(name = "ph_rus_f")
	public String ph_rus_f = "";
	@Column(name = "ph_rus_m")
	public String ph_rus_m = "";

	// Cebuano
	@Column(name = "active_ceb")
	public int active_ceb = 1;
	@Column(name = "tx_ceb_f")
	public String tx_ceb_f = "";
	@Column(name = "tx_ceb_m")
	public String tx_ceb_m = "";
	@Column(name = "ph_ceb_f")
	public String ph_ceb_f = "";
	@Column(name = "ph_ceb_m")
	public String ph_ceb_m = "";

	// Vietnamese
	@Column(name = "active_vie")
	public int active_vie = 1;
	@Column(name = "tx_vie_f")
	public String tx_vie_f = "";
	@Column(name = "tx_vie_m")
	public String tx_vie_m = "";
	@Column(name = "ph_vie_f")
	public String ph_vie_f = "";
	@Column(name = "ph_vie_m")
	public String ph_vie_m = "";

	// Malay
	@Column(name = "active_mly")
	public int active_mly = 1;
	@Column(name = "tx_mly_f")
	public String tx_mly_f = "";
	@Column(name = "tx_mly_m")
	public String tx_mly_m = "";
	@Column(name = "ph_mly_f")
	public String ph_mly_f = "";
	@Column(name = "ph_mly_m")
	public String ph_mly_m = "";

	// Hindi
	@Column(name = "active_hin")
	public int active_hin = 1;
	@Column(name = "tx_hin_f")
	public String tx_hin_f = "";
	@Column(name = "tx_hin_m")
	public String tx_hin_m = "";
	@Column(name = "ph_hin_f")
	public String ph_hin_f = "";
	@Column(name = "ph_hin_m")
	public String ph_hin_m = "";

	// Dutch
	@Column(name = "active_dut")
	public int active_dut = 1;
	@Column(name = "tx_dut_f")
	public String tx_dut_f = "";
	@Column(name = "tx_dut_m")
	public String tx_dut_m = "";
	@Column(name = "ph_dut_f")
	public String ph_dut_f = "";
	@Column(name = "ph_dut_m")
	public String ph_dut_m = "";

	// Turkish
	@Column(name = "active_tur")
	public int active_tur = 1;
	@Column(name = "tx_tur_f")
	public String tx_tur_f = "";
	@Column(name = "tx_tur_m")
	public String tx_tur_m = "";
	@Column(name = "ph_tur_f")
	public String ph_tur_f = "";
	@Column(name = "ph_tur_m")
	public String ph_tur_m = "";

	// Polish
	@Column(name = "active_pol")
	public int active_pol = 1;
	@Column(name = "tx_pol_f")
	public String tx_pol_f = "";
	@Column(name = "tx_pol_m")
	public String tx_pol_m = "";
	@Column(name = "ph_pol_f")
	public String ph_pol_f = "";
	@Column(name = "ph_pol_m")
	public String ph_pol_m = "";

	// Ukrainian
	@Column(name = "active_ukr")
	public int active_ukr = 1;
	@Column(name = "tx_ukr_f")
	public String tx_ukr_f = "";
	@Column(name = "tx_ukr_m")
	public String tx_ukr_m = "";
	@Column(name = "ph_ukr_f")
	public String ph_ukr_f = "";
	@Column(name = "ph_ukr_m")
	public String ph_ukr_m = "";

	// Serbian
	@Column(name = "active_srp")
	public int active_srp = 1;
	@Column(name = "tx_srp_f")
	public String tx_srp_f = "";
	@Column(name = "tx_srp_m")
	public String tx_srp_m = "";
	@Column(name = "ph_srp_f")
	public String ph_srp_f = "";
	@Column(name = "ph_srp_m")
	public String ph_srp_m = "";

	// Swedish
	@Column(name = "active_swe")
	public int active_swe = 1;
	@Column(name = "tx_swe_f")
	public String tx_swe_f = "";
	@Column(name = "tx_swe_m")
	public String tx_swe_m = "";
	@Column(name = "ph_swe_f")
	public String ph_swe_f = "";
	@Column(name = "ph_swe_m")
	public String ph_swe_m = "";

	// Finnish
	@Column(name = "active_fin")
	public int active_fin = 1;
	@Column(name = "tx_fin_f")
	public String tx_fin_f = "";
	@Column(name = "tx_fin_m")
	public String tx_fin_m = "";
	@Column(name = "ph_fin_f")
	public String ph_fin_f = "";
	@Column(name = "ph_fin_m")
	public String ph_fin_m = "";

	// Table methods *********************************************************************************

	/**
	 * Return the list of phrases of a main category
	 * 
	 * @param mMainCategoryId : id of the main category
	 * @return List
	 */
	public static List<ContentItem> getList(int mMainCategoryId) {

		// Keeps shown, active rows of one main category whose locale is common or spa, sorted by
		// trial DESC, then the essential penalty, then is_favorite DESC, essential ASC and
		// group_key DESC. Both locales are fetched so that filter can drop a common row that has a
		// spa replacement.
		List<ContentItem> list = new Select().from(ContentItem.class).where("main_cat = ? and show_key = 1 and (formal = ? or formal = ?) and active_spa = ? and (locale = ? or locale = ?)", mMainCategoryId, Cache.getInstance().getFormalSettings(), "c", 1, "common", "spa")
				.orderBy("trial DESC, case when essential in('', '0') then 10000 else 0 end, is_favorite DESC,essential ASC, group_key DESC").execute();
		// filter only removes rows, so the SQL ordering above is preserved.
		return filter(list);
	}

	/**
	 * Return the shown phrases that are not grouped
	 * 
	 * @return List
	 */
	public static List<ContentItem> getList() {

		// Lists ungrouped rows (group_key 0) with subfield_key 'none' from categories below 99.
		// There is no locale condition and no orderBy, so the order is not fixed here, and filter
		// still resolves common/spa pairs.
		List<ContentItem> list = new Select().from(ContentItem.class).where("group_key = 0 and main_cat < 99 and show_key = 1 and (formal = ? or formal = ?) and active_spa = ? AND subfield_key = 'none'",
				Cache.getInstance().getFormalSettings(), "c", 1).execute();
		return filter(list);
	}

	/**
	 * Return the list of phrases of a subcategory
	 * 
	 * @param mMainCategoryId : id of the main category
	 * @param subCategoryId : id of the subcategory
	 * @return List
	 */
	public static List<ContentItem> getList(int mMainCategoryId, int subCategoryId) {

		// Same conditions and ordering as getList(int), narrowed to one sub_cat.
		List<ContentItem> list = new Select()
				.from(ContentItem.class)
				.where("main_cat = ? and sub_cat = ? and show_key = 1 and (formal = ? or formal = ?) and active_spa = ? and (locale = ? or locale = ?)", mMainCategoryId, subCategoryId, Cache.getInstance().getFormalSettings(),
						"c", 1, "common", "spa").orderBy("trial DESC, case when essential in('', '0') then 10000 else 0 end, is_favorite DESC,essential ASC, group_key DESC").execute();
		// Same locale resolution as the other category lists.
		return filter(list);
	}

	/**
	 * Filter to check if an specific language phrase should be shown or a universal one
	 * 
	 * @param sourceList
	 * @return
	 */
	private static List<ContentItem> filter(List<ContentItem> sourceList) {

		// Works on a copy, so removals never disturb the outer loop over sourceList. Each later
		// inner scan sees the rows already removed.
		List<ContentItem> result = new ArrayList<ContentItem>(sourceList);

		// Every source row rescans the whole result, so the cost grows with the square of the row
		// count. For example, rows A(file_id x, common), B(x, spa) and C(y, common) yield [B, C].
		for (ContentItem contentItem : sourceList) {

			ContentItem commonLocaleItem = null;
			ContentItem targetLocaleItem = null;

			for (ContentItem contentItem2 : result) {
				// Matches on file_id only. The row being checked is itself still in result, so it
				// fills its own locale slot.
				if (TextUtils.equals(contentItem2.file_id, contentItem.file_id)) {

					// Si el idioma es comun, return al objecto
					if (contentItem2.locale.equals("common")) {
						commonLocaleItem = contentItem2;
					}
					// Si el idioma es el idioma meta, return al objecto
					else if (contentItem2.locale.equals("spa")) {
						targetLocaleItem = contentItem2;
					}

				}

			}
			// The common row is dropped only when a spa row exists. If there is no common row,
			// commonLocaleItem stays null and ArrayList.remove(null) finds nothing and returns
			// false.
			if (targetLocaleItem != null) {
				result.remove(commonLocaleItem);
			}

		}
		return result;
	}

	/**
	 * Category 99 returns own_native. Any other value reads the public field tx_ +
	 * Application.NATIVE_ISO + _ + the Cache gender value by reflection. For example, NATIVE_ISO
	 * ger with gender value f would read tx_ger_f.
	 */
	public String getLocalText(int mCat) {

		String gender = "";
		if (mCat == 99) {
			gender = own_native;
		} else {
			try {
				Class<?> cls = this.getClass();
				// getField sees only public fields; all language columns are public.
				Field field = cls.getField("tx_" + Application.NATIVE_ISO + "_" + Cache.getInstance().getGender());
				gender = (String) field.get(this);

			} catch (IllegalAccessException e) {
				e.printStackTrace();
				// When the lookup fails, the stack trace is printed and tx_eus_m is returned
				// regardless of which language was requested.
				gender = tx_eus_m;
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
				gender = tx_eus_m;
			}
		}
		return gender;
	}

	/**
	 * Uses the same scheme as getLocalText, but the language code is fixed to spa and category 99
	 * returns own_target. Failures also fall back to tx_eus_m, not to a spa column.
	 */
	public String getTargetText(int mCat) {

		String gender = "";
		if (mCat == 99) {
			gender = own_target;
		} else {
			try {
				Class<?> cls = this.getClass();
				Field field = cls.getField("tx_spa_" + Cache.getInstance().getGender());
				gender = (String) field.get(this);

			} catch (IllegalAccessException e) {
				e.printStackTrace();
				gender = tx_eus_m;
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
				gender = tx_eus_m;
			}
		}
		return gender;
	}

	/**
	 * Category 99 gives own_phonetics. Otherwise it reads ph_spa_ plus the gender value, and
	 * returns an empty string when that field is missing or unreadable.
	 */
	public String getTargetPhonetic(int mCat) {

		String gender = "";
		if (mCat == 99) {
			gender = own_phonetics;
		} else {
			try {
				Class<?> cls = this.getClass();
				Field field = cls.getField("ph_spa_" + Cache.getInstance().getGender());
				gender = (String) field.get(this);

			} catch (IllegalAccessException e) {
				e.printStackTrace();
				gender = "";
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
				gender = "";
			}
		}
		return gender;
	}

	/**
	 * Returns the members of one subfield: ungrouped (group_key 0), active rows only. It has no
	 * show_key, locale or formal condition and no ordering, and filter is not applied, so the
	 * common and spa variants of one phrase can both appear.
	 */
	public static List<ContentItem> getSubItems(String subfield_key) {
		List<ContentItem> list = new Select().from(ContentItem.class).where("subfield_key = ? and group_key = 0 and active_spa = ?", subfield_key, 1).execute();
		return list;
	}

	/**
	 * Looks a row up by the Model id column and ignores show_key and the active flags, so any
	 * stored row can be fetched.
	 */
	public static ContentItem getItemForId(long actionId) {
		ContentItem item = new Select().from(ContentItem.class).where("id = ?", actionId).executeSingle();
		return item;
	}

	// FAVORITES ************************************************************************************

	public static List<ContentItem> getFavorites() {

		// Copies the favorite ids from Cache into a list and joins them into an OR clause; for
		// example, ids 3 and 7 give "id = 3 or id = 7". The ids are Long values written out as
		// digits, so they need no quoting.
		ArrayList<Long> ids = new ArrayList<Long>(Cache.getInstance().getFavoritesIds());
		StringBuilder whereStringBuilder = new StringBuilder();

		for (int i = 0; i < ids.size(); i++) {
			// The last id gets no trailing " or ", which keeps the clause well formed.
			if (i == ids.size() - 1) {
				whereStringBuilder.append("id = " + ids.get(i));
			} else {
				whereStringBuilder.append("id = " + ids.get(i) + " or ");
			}
		}

		// An empty id set leaves the builder empty, so the method returns a new empty list without
		// running a query.
		if (whereStringBuilder.length() == 0) {
			return new ArrayList<ContentItem>();
		} else {
			// No show_key, locale or active filters apply here. essential sorts descending, the
			// reverse of the category lists.
			return new Select().from(ContentItem.class).where(whereStringBuilder.toString()).orderBy("trial DESC , group_key DESC, essential DESC").execute();
		}
	}

	/**
	 * Finds text containing the search string in the native column chosen from NATIVE_ISO and the
	 * gender value, or in own_native or own_target, and also pulls in group_key 1 rows of the
	 * subfield whose text matched. The text is written into the SQL rather than bound as an
	 * argument. A null s becomes the word null in the pattern by string concatenation, and % or _
	 * in s act as LIKE wildcards.
	 */
	public static List<ContentItem> search(String s) {

		// Quotes are doubled so the search text cannot break out of the SQL literals
		String escaped = s == null ? null : s.replace("'", "''");

		// The WHERE reads as four alternatives, in parentheses, and every match must also be shown,
		// active and of the common locale. The first alternative is a subfield match AND
		// active_spa AND group_key = 1. The second is a native-text match. The third and fourth
		// are own_native LIKE and own_target LIKE. The subquery is compared with =, so only its
		// first subfield_key is used.
		// groupBy("tx_eus_f") collapses rows that share that column into one.
		List<ContentItem> result = new Select()
				.from(ContentItem.class)
				.where("(subfield_key = (SELECT subfield_key FROM ContentItems WHERE tx_" + Application.NATIVE_ISO + "_" + Cache.getInstance().getGender() + " LIKE '%" + escaped + "%' AND subfield_key != 'none') AND active_spa = 1 AND group_key = 1 OR tx_"
						+ Application.NATIVE_ISO + "_" + Cache.getInstance().getGender() + " LIKE '%" + escaped + "%' OR " + "own_native LIKE '%" + escaped + "%'OR own_target LIKE '%" + escaped + "%') AND show_key = 1 AND active_spa = 1 AND locale = 'common'")
				.orderBy("is_favorite DESC, trial DESC , group_key DESC, essential DESC").groupBy("tx_eus_f").execute();

		return result;

	}

	/**
	 * Answers from the Cache id collection, so it reflects changes made by changeFavoriteStatus
	 * even though the row itself is not saved.
	 */
	public boolean isFavorite() {
		Collection<Long> ids = Cache.getInstance().getFavoritesIds();
		return ids.contains(this.getId());
	}

	/**
	 * Adds or removes this row's id in the Cache collection, sets the isFavorite field to match,
	 * and passes the collection back through setFavouritesIds. The row is not saved here, so the
	 * is_favorite column keeps its old value until something else saves it. The method returns the
	 * same collection it edited.
	 */
	public Collection<Long> changeFavoriteStatus() {

		Collection<Long> ids = Cache.getInstance().getFavoritesIds();
		if (ids.contains(this.getId())) {
			ids.remove(this.getId());
			isFavorite = false;
		} else {
			ids.add(this.getId());
			isFavorite = true;
		}

		Cache.getInstance().setFavouritesIds(ids);
		return ids;
	}

	/**
	 * Returns the spa text for the current gender value, or null on any exception. Unlike
	 * getTargetText, it has no category 99 branch and no fallback text.
	 */
	public String saveOwnPhraseTarget() {
		Class<?> cls = this.getClass();
		Field field;
		String gender = null;
		try {
			field = cls.getField("tx_spa_" + Cache.getInstance().getGender());
			gender = (String) field.get(this);
		} catch (Exception e) {

		}

		return gender;
	}

	/**
	 * Returns the spa phonetic for the current gender value, or null on any exception, with no
	 * category 99 branch.
	 */
	public String saveOwnPhraseTargetPhonetic() {
		Class<?> cls = this.getClass();
		Field field;
		String gender = null;
		try {
			field = cls.getField("ph_spa_" + Cache.getInstance().getGender());
			gender = (String) field.get(this);
		} catch (Exception e) {

		}

		return gender;

	}

	/**
	 * Reads the native-language text named from NATIVE_ISO and the gender value, or returns null
	 * on any exception.
	 */
	public String saveOwnPhraseNative() {
		Class<?> cls = this.getClass();
		Field field;
		String gender = null;
		try {
			field = cls.getField("tx_" + Application.NATIVE_ISO + "_" + Cache.getInstance().getGender());
			gender = (String) field.get(this);
		} catch (Exception e) {

		}

		return gender;
	}

	public void saveInDb() {

	}

	/**
	 * Has no category 99 branch: it always reads ph_ + NATIVE_ISO + the gender value and returns
	 * an empty string on failure, including when no phonetic field exists for that code.
	 */
	public String getLocalPhonetic() {

		String gender = "";
		try {
			Class<?> cls = this.getClass();
			Field field = cls.getField("ph_" + Application.NATIVE_ISO + "_" + Cache.getInstance().getGender());
			gender = (String) field.get(this);

		} catch (IllegalAccessException e) {
			e.printStackTrace();
			gender = "";
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
			gender = "";
		}
		return gender;

	}

	/**
	 * Streams the pp_content asset returned by AssetsUtil and saves one row per Row element. A new
	 * ContentItem is created at each Row start, child tags copy their text into the matching
	 * field, and save runs at the Row end. Tags with no matching branch, such as own_* or
	 * is_favorite, are skipped and the fields keep their defaults.
	 */
	public static void parse(Context context) {

		XmlPullParserFactory factory;
		// This object is replaced at the first Row start, so anything set on it before then is
		// discarded.
		ContentItem contentItem = new ContentItem();

		try {
			factory = XmlPullParserFactory.newInstance();

			XmlPullParser xpp = factory.newPullParser();
			// Passing null as the encoding lets the parser detect it from the stream.
			xpp.setInput(AssetsUtil.getXML("pp_content", context), null);

			// Each pass handles the current event and then advances with next() at the bottom.
			// nextText() in the branches has already moved to that element's END_TAG, so next()
			// steps past it without switching on it; only the Row END_TAG matters, so nothing is
			// lost.
			while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
				switch (xpp.getEventType()) {

				case XmlPullParser.START_TAG:

					if (xpp.getName().equals("Row")) {
						contentItem = new ContentItem();
					} else if (xpp.getName().equals("file_id")) {
						contentItem.file_id = xpp.nextText();
					} else if (xpp.getName().equals("group_key")) {
						// Integer.parseInt throws NumberFormatException on empty or non-numeric
						// text. That exception reaches the catch-all handler and stops the whole
						// import, while rows saved earlier stay in the table.
						contentItem.group_key = Integer.parseInt(xpp.nextText());
					} else if (xpp.getName().equals("subfield_key")) {
						contentItem.subfield_key = xpp.nextText();
					} else if (xpp.getName().equals("show_key")) {
						contentItem.show_key = Integer.parseInt(xpp.nextText());
					} else if (xpp.getName().equals("essential")) {
						contentItem.essential = Integer.parseInt(xpp.nextText());
					} else if (xpp.getName().equals("main_cat")) {
						contentItem.main_cat = Integer.parseInt(xpp.nextText());
					} else if (xpp.getName().equals("sub_cat")) {
						contentItem.sub_cat = Integer.parseInt(xpp.nextText());
					} else if (xpp.getName().equals("locale")) {
						contentItem.locale = xpp.nextText();
					} else if (xpp.getName().equals("formal")) {
						contentItem.formal = xpp.nextText();
					} else if (xpp.getName().equals("trial")) {
						contentItem.trial = Integer.parseInt(xpp.nextText());
					}

					else if (xpp.getName().equals("active_eus")) {
						contentItem.active_eus = Integer.parseInt(xpp.nextText());
					} else if (xpp.getName().equals("tx_eus_f")) {
						contentItem.tx_eus_f = xpp.nextText();
					} else if (xpp.getName().equals("tx_eus_m")) {
						contentItem.tx_eus_m = xpp.nextText();
					}

					// TAGALOG
					else if (xpp.getName().equals("active_tga")) {
						contentItem.active_tga = Integer.parseInt(xpp.nextText());
					} else if (xpp.getName().equals("tx_tga_f")) {
						contentItem.tx_tga_f = xpp.nextText();
					} else if (xpp.getName().equals("tx_tga_m")) {
						contentItem.tx_tga_m = xpp.nextText();
					} else if (xpp.getName().equals("ph_tga_f")) {
						contentItem.ph_tga_f = xpp.nextText();
					} else if (xpp.getName().equals("ph_tga_m")) {
						contentItem.ph_tga_m = xpp.nextText();
					}

					// Thai
					else if (xpp.getName().equals("active_tha")) {
						contentItem.active_tha = Integer.parseInt(xpp.nextText());
					} else if (xpp.getName().equals("tx_tha_f")) {
						contentItem.tx_tha_f = xpp.nextText();
					} else if (xpp.getName().equals("tx_tha_m")) {
						contentItem.tx_tha_m = xpp.nextText();
					} else if (xpp.getName().equals("ph_tha_f")) {
						contentItem.ph_tha_f = xpp.nextText();
					} else if (xpp.getName().equals("ph_tha_m")) {
						contentItem.ph_tha_m = xpp.nextText();
					}

					// Deutsch
					else if (xpp.getName().equals("active_ger")) {
						contentItem.active_ger = Integer.parseInt(xpp.nextText());
					} else if (xpp.getName().equals("tx_ger_f")) {
						contentItem.tx_ger_f = xpp.nextText();
					} else if (xpp.getName().equals("tx_ger_m")) {
						contentItem.tx_ger_m = xpp.nextText();
					} else if (xpp.getName().equals("ph_ger_f")) {
						contentItem.ph_ger_f = xpp.nextText();
					} else if (xpp.getName().equals("ph_ger_m")) {
						contentItem.ph_ger_m = xpp.nextText();
					}

					else if (xpp.getName().equals("active_euk")) {
						contentItem.active_euk = Integer.parseInt(xpp.nextText());
					} else if (xpp.getName().equals("tx_euk_f")) {
						contentItem.tx_euk_f = xpp.nextText();
					} else if (xpp.getName().equals("tx_euk_m")) {
						contentItem.tx_euk_m = xpp.nextText();
					} else if (xpp.getName().equals("ph_euk_f")) {
						contentItem.ph_euk_f = xpp.nextText();
					} else if (xpp.getName().equals("ph_euk_m")) {
						contentItem.ph_euk_m = xpp.nextText();
					}

					// Italian
					else if (xpp.getName().equals("active_ita")) {
						contentItem.active_ita = Integer.parseInt(xpp.nextText());
					} else if (xpp.getName().equals("tx_ita_f")) {
						contentItem.tx_ita_f = xpp.nextText();
					} else if (xpp.getName().equals("tx_ita_m")) {
						contentItem.tx_ita_m = xpp.nextText();
					} else if (xpp.getName().equals("ph_ita_f")) {
						contentItem.ph_ita_f = xpp.nextText();
					} else if (xpp.getName().equals("ph_ita_m")) {
						contentItem.ph_ita_m = xpp.nextText();
					}

					// Spanish
					else if (xpp.getName().equals("active_spa")) {
						contentItem.active_spa = Integer.parseInt(xpp.nextText());
					} else if (xpp.getName().equals("tx_spa_f")) {
						contentItem.tx_spa_f = xpp.nextText();
					} else if (xpp.getName().equals("tx_spa_m")) {
						contentItem.tx_spa_m = xpp.nextText();
					} else if (xpp.getName().equals("ph_spa_f")) {
						contentItem.ph_spa_f = xpp.nextText();
					} else if (xpp.getName().equals("ph_spa_m")) {
						contentItem.ph_spa_m = xpp.nextText();
					}

					// Japanese
					else if (xpp.getName().equals("active_jpn")) {
						contentItem.active_jpn = Integer.parseInt(xpp.nextText());
					} else if (xpp.getName().equals("tx_jpn_f")) {
						contentItem.tx_jpn_f = xpp.nextText();
					} else if (xpp.getName().equals("tx_jpn_m")) {
						contentItem.tx_jpn_m = xpp.nextText();
					} else if (xpp.getName().equals("ph_jpn_f")) {
						contentItem.ph_jpn_f = xpp.nextText();
					} else if (xpp.getName().equals("ph_jpn_m")) {
						contentItem.ph_jpn_m = xpp.nextText();
					}

					// French
					else if (xpp.getName().equals("active_fra")) {
						contentItem.active_fra = Integer.parseInt(xpp.nextText());
					} else if (xpp.getName().equals("tx_fra_f")) {
						contentItem.tx_fra_f = xpp.nextText();
					} else if (xpp.getName().equals("tx_fra_m")) {
						contentItem.tx_fra_m = xpp.nextText();
					} else if (xpp.getName().equals("ph_fra_f")) {
						contentItem.ph_fra_f = xpp.nextText();
					} else if (xpp.getName().equals("ph_fra_m")) {
						contentItem.ph_fra_m = xpp.nextText();
					}

					// Korean
					else if (xpp.getName().equals("active_kor")) {
						contentItem.active_kor = Integer.parseInt(xpp.nextText());
					} else if (xpp.getName().equals("tx_kor_f")) {
						contentItem.tx_kor_f = xpp.nextText();
					} else if (xpp.getName().equals("tx_kor_m")) {
						contentItem.tx_kor_m = xpp.nextText();
					} else if (xpp.getName().equals("ph_kor_f")) {
						contentItem.ph_kor_f = xpp.nextText();
					} else if (xpp.getName().equals("ph_kor_m")) {
						contentItem.ph_kor_m = xpp.nextText();
					}

					// Mandarin
					else if (xpp.getName().equals("active_cma")) {
						contentItem.active_cma = Integer.parseInt(xpp.nextText());
					} else if (xpp.getName().equals("tx_cma_f")) {
						contentItem.tx_cma_f = xpp.nextText();
					} else if (xpp.getName().equals("tx_cma_m")) {
						contentItem.tx_cma_m = xpp.nextText();
					} else if (xpp.getName().equals("ph_cma_f")) {
						contentItem.ph_cma_f = xpp.nextText();
					} else if (xpp.getName().equals("ph_cma_m")) {
						contentItem.ph_cma_m = xpp.nextText();
					}

					// Portuguese
					else if (xpp.getName().equals("active_por")) {
						contentItem.active_por = Integer.parseInt(xpp.nextText());
					} else if (xpp.getName().equals("tx_por_f")) {
						contentItem.tx_por_f = xpp.nextText();
					} else if (xpp.getName().equals("tx_por_m")) {
						contentItem.tx_por_m = xpp.nextText();
					} else if (xpp.getName().equals("ph_por_f")) {
						contentItem.ph_por_f = xpp.nextText();
					} else if (xpp.getName().equals("ph_por_m")) {
						contentItem.ph_por_m = xpp.nextText();
					}

					// Indonesian
					else if (xpp.getName().equals("active_ids")) {
						contentItem.active_ids = Integer.parseInt(xpp.nextText());
					} else if (xpp.getName().equals("tx_ids_f")) {
						contentItem.tx_ids_f = xpp.nextText();
					} else if (xpp.getName().equals("tx_ids_m")) {
						contentItem.tx_ids_m = xpp.nextText();
					} else if (xpp.getName().equals("ph_ids_f")) {
						contentItem.ph_ids_f = xpp.nextText();
					} else if (xpp.getName().equals("ph_ids_m")) {
						contentItem.ph_ids_m = xpp.nextText();
					}

					// Russian
					else if (xpp.getName().equals("active_rus")) {
						contentItem.active_rus = Integer.parseInt(xpp.nextText());
					} else if (xpp.getName().equals("tx_rus_f")) {
						contentItem.tx_rus_f = xpp.nextText();
					} else if (xpp.getName().equals("tx_rus_m")) {
						contentItem.tx_rus_m = xpp.nextText();
					} else if (xpp.getName().equals("ph_rus_f")) {
						contentItem.ph_rus_f = xpp.nextText();
					} else if (xpp.getName().equals("ph_rus_m")) {
						contentItem.ph_rus_m = xpp.nextText();
					}

					// Cebuano
					else if (xpp.getName().equals("active_ceb")) {
						contentItem.active_ceb = Integer.parseInt(xpp.nextText());
					} else if (xpp.getName().equals("tx_ceb_f")) {
						contentItem.tx_ceb_f = xpp.nextText();
					} else if (xpp.getName().equals("tx_ceb_m")) {
						contentItem.tx_ceb_m = xpp.nextText();
					} else if (xpp.getName().equals("ph_ceb_f")) {
						contentItem.ph_ceb_f = xpp.nextText();
					} else if (xpp.getName().equals("ph_ceb_m")) {
						contentItem.ph_ceb_m = xpp.nextText();
					}

					// Vietnamese
					else if (xpp.getName().equals("active_vie")) {
						contentItem.active_vie = Integer.parseInt(xpp.nextText());
					} else if (xpp.getName().equals("tx_vie_f")) {
						contentItem.tx_vie_f = xpp.nextText();
					} else if (xpp.getName().equals("tx_vie_m")) {
						contentItem.tx_vie_m = xpp.nextText();
					} else if (xpp.getName().equals("ph_vie_f")) {
						contentItem.ph_vie_f = xpp.nextText();
					} else if (xpp.getName().equals("ph_vie_m")) {
						contentItem.ph_vie_m = xpp.nextText();
					}

					// Malay
					else if (xpp.getName().equals("active_mly")) {
						contentItem.active_mly = Integer.parseInt(xpp.nextText());
					} else if (xpp.getName().equals("tx_mly_f")) {
						contentItem.tx_mly_f = xpp.nextText();
					} else if (xpp.getName().equals("tx_mly_m")) {
						contentItem.tx_mly_m = xpp.nextText();
					} else if (xpp.getName().equals("ph_mly_f")) {
						contentItem.ph_mly_f = xpp.nextText();
					} else if (xpp.getName().equals("ph_mly_m")) {
						contentItem.ph_mly_m = xpp.nextText();
					}

					// Hindi
					else if (xpp.getName().equals("active_hin")) {
						contentItem.active_hin = Integer.parseInt(xpp.nextText());
					} else if (xpp.getName().equals("tx_hin_f")) {
						contentItem.tx_hin_f = xpp.nextText();
					} else if (xpp.getName().equals("tx_hin_m")) {
						contentItem.tx_hin_m = xpp.nextText();
					} else if (xpp.getName().equals("ph_hin_f")) {
						contentItem.ph_hin_f = xpp.nextText();
					} else if (xpp.getName().equals("ph_hin_m")) {
						contentItem.ph_hin_m = xpp.nextText();
					}

					// Dutch
					else if (xpp.getName().equals("active_dut")) {
						contentItem.active_dut = Integer.parseInt(xpp.nextText());
					} else if (xpp.getName().equals("tx_dut_f")) {
						contentItem.tx_dut_f = xpp.nextText();
					} else if (xpp.getName().equals("tx_dut_m")) {
						contentItem.tx_dut_m = xpp.nextText();
					} else if (xpp.getName().equals("ph_dut_f")) {
						contentItem.ph_dut_f = xpp.nextText();
					} else if (xpp.getName().equals("ph_dut_m")) {
						contentItem.ph_dut_m = xpp.nextText();
					}

					// Turkish
					else if (xpp.getName().equals("active_tur")) {
						contentItem.active_tur = Integer.parseInt(xpp.nextText());
					} else if (xpp.getName().equals("tx_tur_f")) {
						contentItem.tx_tur_f = xpp.nextText();
					} else if (xpp.getName().equals("tx_tur_m")) {
						contentItem.tx_tur_m = xpp.nextText();
					} else if (xpp.getName().equals("ph_tur_f")) {
						contentItem.ph_tur_f = xpp.nextText();
					} else if (xpp.getName().equals("ph_tur_m")) {
						contentItem.ph_tur_m = xpp.nextText();
					}

					// Polish
					else if (xpp.getName().equals("active_pol")) {
						contentItem.active_pol = Integer.parseInt(xpp.nextText());
					} else if (xpp.getName().equals("tx_pol_f")) {
						contentItem.tx_pol_f = xpp.nextText();
					} else if (xpp.getName().equals("tx_pol_m")) {
						contentItem.tx_pol_m = xpp.nextText();
					} else if (xpp.getName().equals("ph_pol_f")) {
						contentItem.ph_pol_f = xpp.nextText();
					} else if (xpp.getName().equals("ph_pol_m")) {
						contentItem.ph_pol_m = xpp.nextText();
					}

					// Ukrainian
					else if (xpp.getName().equals("active_ukr")) {
						contentItem.active_ukr = Integer.parseInt(xpp.nextText());
					} else if (xpp.getName().equals("tx_ukr_f")) {
						contentItem.tx_ukr_f = xpp.nextText();
					} else if (xpp.getName().equals("tx_ukr_m")) {
						contentItem.tx_ukr_m = xpp.nextText();
					} else if (xpp.getName().equals("ph_ukr_f")) {
						contentItem.ph_ukr_f = xpp.nextText();
					} else if (xpp.getName().equals("ph_ukr_m")) {
						contentItem.ph_ukr_m = xpp.nextText();
					}

					// Serbian
					else if (xpp.getName().equals("active_srp")) {
						contentItem.active_srp = Integer.parseInt(xpp.nextText());
					} else if (xpp.getName().equals("tx_srp_f")) {
						contentItem.tx_srp_f = xpp.nextText();
					} else if (xpp.getName().equals("tx_srp_m")) {
						contentItem.tx_srp_m = xpp.nextText();
					} else if (xpp.getName().equals("ph_srp_f")) {
						contentItem.ph_srp_f = xpp.nextText();
					} else if (xpp.getName().equals("ph_srp_m")) {
						contentItem.ph_srp_m = xpp.nextText();
					}

					// Swedish
					else if (xpp.getName().equals("active_swe")) {
						contentItem.active_swe = Integer.parseInt(xpp.nextText());
					} else if (xpp.getName().equals("tx_swe_f")) {
						contentItem.tx_swe_f = xpp.nextText();
					} else if (xpp.getName().equals("tx_swe_m")) {
						contentItem.tx_swe_m = xpp.nextText();
					} else if (xpp.getName().equals("ph_swe_f")) {
						contentItem.ph_swe_f = xpp.nextText();
					} else if (xpp.getName().equals("ph_swe_m")) {
						contentItem.ph_swe_m = xpp.nextText();
					}

					// Finnish
					else if (xpp.getName().equals("active_fin")) {
						contentItem.active_fin = Integer.parseInt(xpp.nextText());
					} else if (xpp.getName().equals("tx_fin_f")) {
						contentItem.tx_fin_f = xpp.nextText();
					} else if (xpp.getName().equals("tx_fin_m")) {
						contentItem.tx_fin_m = xpp.nextText();
					} else if (xpp.getName().equals("ph_fin_f")) {
						contentItem.ph_fin_f = xpp.nextText();
					} else if (xpp.getName().equals("ph_fin_m")) {
						contentItem.ph_fin_m = xpp.nextText();
					}

					break;

				case XmlPullParser.END_TAG:

					if (xpp.getName().equals("Row")) {
						// Saving at the end tag guarantees that every child field of the Row has
						// been read first.
						contentItem.save();
					}
					break;

				case XmlPullParser.TEXT:
					// Text between tags is ignored here because each value is read with nextText()
					// at its start tag.
					break;

				}
				xpp.next();
			}

		} catch (XmlPullParserException e) {
			// Any error ends the import at that point and is only printed, so parse returns
			// normally either way.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
