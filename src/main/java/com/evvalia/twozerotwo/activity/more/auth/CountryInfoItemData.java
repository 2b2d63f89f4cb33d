/*
 * Builds fixed lists of country entries, where each entry pairs a display name, a dialing code
 * string, a flag drawable id and a sort group. The two static factories build every entry anew on
 * each call and return a new ArrayList, so a caller can sort or trim its copy without touching
 * later results. Featured entries take their names from string resources through the given Context
 * and have their own flag images. The remaining entries use English literal names and one shared
 * flag. CountryInfoNameAscCompare reads getOrderGroup and getName to place the featured group
 * ahead of the rest, and to order each group by name.
 */
package com.evvalia.twozerotwo.activity.more.auth;

import android.content.Context;

import com.evvalia.twozerotwo.R;

import java.util.ArrayList;

/**
 * Read-only value holder: there are no setters, and no method here changes a field after the
 * constructor. equals and hashCode are not overridden, so two entries built with the same name and
 * code are still unequal objects. A contains or indexOf check on these lists therefore matches
 * only the exact instance.
 */
public class CountryInfoItemData {
    /**
     * Text of the entry and the key CountryInfoNameAscCompare uses inside a group. For group 0 it
     * holds the string resolved when the list was built, so its value depends on the Context's
     * locale at that moment. Group 1 stores an English literal.
     */
    private String name;
    /**
     * Dialing code kept as a String with its leading plus sign. Across the full list it is two to
     * four characters long, from "+1" up to values like "+880". It is not unique ("+1" alone
     * appears on 27 entries), so it cannot serve as a lookup key on its own.
     */
    private String code;
    /**
     * Drawable resource id of the flag image, held as a boxed Integer. Every factory call here
     * passes a non-null R.drawable value. The constructor would still accept null, and unboxing
     * that result to int would throw NullPointerException.
     */
    private Integer imageId;
    /**
     * Sort bucket compared before the name. The factories use 0 for entries with their own flag
     * and 1 for entries that share flag_etc. When sorted with CountryInfoNameAscCompare, every
     * group 0 entry therefore lands before every group 1 entry, since 0 - 1 = -1 is negative.
     */
    private int orderGroup;

    /**
     * Stores the four arguments as given, with no checks. The parameter order is name, code,
     * imageId, orderGroup, and every call below follows it even though the assignments are written
     * in another order. name and code are both Strings, so passing them swapped still compiles and
     * would only show up in the stored values.
     */
    public CountryInfoItemData(String name, String code, Integer imageId, int orderGroup) {
        this.name = name;
        this.imageId = imageId;
        this.code = code;
        this.orderGroup = orderGroup;
    }

    /**
     * Returns a new one-element list holding only the Korean entry, in group 0. The Context is
     * used only to resolve its display name. A null Context throws NullPointerException at the
     * getString call, before the list is returned.
     */
    public static ArrayList<CountryInfoItemData> getOnlyKrCountryInfoItemDataList(Context context){
        ArrayList<CountryInfoItemData> countryInfoItemDataList = new ArrayList<>();
        // Same name resource, code, flag and group as the Korean entry in
        // getAllCountryInfoItemDataList. It is a separate object, though, so an identity-based
        // check never matches it against an entry taken from the full list.
        countryInfoItemDataList.add(new CountryInfoItemData(context.getString(R.string.korea), "+82",
                R.drawable.flag_kr, 0));

        return countryInfoItemDataList;
    }

    /**
     * Returns a new list of 256 entries in the order written: eleven group 0 entries, then 245
     * group 1 entries. Nothing here sorts the list, so any group-then-name order comes from a
     * caller sorting it, for instance with CountryInfoNameAscCompare. All entries are allocated
     * again on every call, and each group 0 name is resolved again too.
     */
    public static ArrayList<CountryInfoItemData> getAllCountryInfoItemDataList(Context context){
        ArrayList<CountryInfoItemData> countryInfoItemDataList = new ArrayList<>();
        // Group 0 starts here. Each of its eleven entries resolves its name through
        // context.getString and has its own flag drawable. Under CountryInfoNameAscCompare these
        // entries are ordered by the resolved strings, so their sorted order can differ between
        // locales even though the written order is fixed.
        countryInfoItemDataList.add(new CountryInfoItemData(context.getString(R.string.australia), "+61",
                R.drawable.flag_au, 0));
        // Canada and the United States entry below both carry "+1", so a code alone does not tell
        // them apart. A search over this unsorted list that stops at the first "+1" match would
        // always stop here.
        countryInfoItemDataList.add(new CountryInfoItemData(context.getString(R.string.canada), "+1",
                R.drawable.flag_ca, 0));
        // The group 1 literal "India" further down repeats "+91". The two entries differ only in
        // how the name is obtained, in the flag drawable and in the group.
        countryInfoItemDataList.add(new CountryInfoItemData(context.getString(R.string.indai), "+91",
                R.drawable.flag_in, 0));
        countryInfoItemDataList.add(new CountryInfoItemData(context.getString(R.string.ireland), "+353",
                R.drawable.flag_ir, 0));
        countryInfoItemDataList.add(new CountryInfoItemData(context.getString(R.string.japan), "+81",
                R.drawable.flag_jp, 0));
        // Mirrors the single entry of getOnlyKrCountryInfoItemDataList. The group 1 literal "South
        // Korea" further down carries the same "+82" code but the generic flag.
        countryInfoItemDataList.add(new CountryInfoItemData(context.getString(R.string.korea), "+82",
                R.drawable.flag_kr, 0));
        countryInfoItemDataList.add(new CountryInfoItemData(context.getString(R.string.newzealand), "+64",
                R.drawable.flag_nz, 0));
        countryInfoItemDataList.add(new CountryInfoItemData(context.getString(R.string.philippines), "+63",
                R.drawable.flag_ph, 0));
        countryInfoItemDataList.add(new CountryInfoItemData(context.getString(R.string.uk), "+44",
                R.drawable.flag_uk, 0));
        countryInfoItemDataList.add(new CountryInfoItemData(context.getString(R.string.us), "+1",
                R.drawable.flag_us, 0));
        // Last group 0 entry. Every entry after it uses group 1 and the shared flag_etc drawable,
        // so from here on getImageId cannot distinguish one entry from another.
        countryInfoItemDataList.add(new CountryInfoItemData(context.getString(R.string.vietnam), "+84",
                R.drawable.flag_vn, 0));
        // Group 1 begins. Its names are fixed English literals that never pass through the
        // Context, so they read the same in every locale and do not need resources to exist.
        countryInfoItemDataList.add(new CountryInfoItemData("Afghanistan", "+93",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Aland Islands", "+358",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Albania", "+355",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Algeria", "+213",
                R.drawable.flag_etc, 1));
        // Many group 1 entries reuse "+1", starting with American Samoa, Anguilla and Antigua &
        // Barbuda. Together with the two group 0 entries, "+1" appears 27 times in the full list.
        countryInfoItemDataList.add(new CountryInfoItemData("American Samoa", "+1",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Andorra", "+376",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Angola", "+244",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Anguilla", "+1",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Antigua & Barbuda", "+1",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Argentina", "+54",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Armenia", "+374",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Aruba", "+297",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Ascension Island", "+247",
                R.drawable.flag_etc, 1));
        // Australia appears twice: once in group 0 with a resource name and its own flag, and here
        // in group 1 with the literal name and flag_etc, both using "+61". After sorting, the
        // group 0 copy comes first and the two are never merged. The same pairing holds for
        // Canada, India, Ireland, Japan, New Zealand, Philippines, United Kingdom, United States
        // and Vietnam, and for Korea through "South Korea".
        countryInfoItemDataList.add(new CountryInfoItemData("Australia", "+61",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Austria", "+43",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Azerbaijan", "+994",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Bahamas", "+1",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Bahrain", "+973",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Bangladesh", "+880",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Barbados", "+1",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Belarus", "+375",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Belgium", "+32",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Belize", "+501",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Benin", "+229",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Bermuda", "+1",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Bhutan", "+975",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Bolivia", "+591",
                R.drawable.flag_etc, 1));
        // Names may hold "&", spaces and other punctuation. String.compareTo treats these as
        // ordinary UTF-16 code units, so a space (32) or "&" (38) sorts ahead of any letter at the
        // same position.
        countryInfoItemDataList.add(new CountryInfoItemData("Bosnia & Herzegovina", "+387",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Botswana", "+267",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Brazil", "+55",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("British Indian Ocean Territory", "+246",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("British Virgin Islands", "+1",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Brunei", "+673",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Bulgaria", "+359",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Burkina Faso", "+226",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Burundi", "+257",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Cambodia", "+855",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Cameroon", "+237",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Canada", "+1",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Cape Verde", "+238",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Caribbean Netherlands", "+599",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Cayman Islands", "+1",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Central African Republic", "+236",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Chad", "+235",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Chile", "+56",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("China", "+86",
                R.drawable.flag_etc, 1));
        // "+61" is shared by Christmas Island, Cocos (Keeling) Islands and both Australia entries,
        // four entries in total.
        countryInfoItemDataList.add(new CountryInfoItemData("Christmas Island", "+61",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Cocos (Keeling) Islands", "+61",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Colombia", "+57",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Comoros", "+269",
                R.drawable.flag_etc, 1));
        // Ordering example: "Congo (DRC)" and "Congo (Republic)" first differ right after "Congo
        // (", where 'D' (68) is less than 'R' (82). compareTo is therefore negative, and the DRC
        // entry sorts first, matching the order written here.
        countryInfoItemDataList.add(new CountryInfoItemData("Congo (DRC)", "+243",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Congo (Republic)", "+242",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Cook Islands", "+682",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Costa Rica", "+506",
                R.drawable.flag_etc, 1));
        // The apostrophe is compared like any other character. Against "Croatia" this name already
        // differs at the second character, 'o' (111) before 'r' (114), so it sorts first.
        countryInfoItemDataList.add(new CountryInfoItemData("Cote d'lvoire", "+225",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Croatia", "+385",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Cuba", "+53",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Curacao", "+599",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Cyprus", "+357",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Czech Republic", "+420",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Denmark", "+45",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Djibouti", "+253",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Dominica", "+1",
                R.drawable.flag_etc, 1));
        // When one name is a prefix of another, compareTo puts the shorter first, returning the
        // length difference. "Dominica" against "Dominica Republic" gives 8 - 17 = -9.
        countryInfoItemDataList.add(new CountryInfoItemData("Dominica Republic", "+1",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Ecuador", "+593",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Egypt", "+20",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("El Salvador", "+503",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Equatorial Guinea", "+240",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Eritrea", "+291",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Estonia", "+372",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Ethiopia", "+251",
                R.drawable.flag_etc, 1));
        // "+500" is shared with "South Georgia & South Sandwich Islands" further down.
        countryInfoItemDataList.add(new CountryInfoItemData("Falkland Islands (Islas Malvinas)", "+500",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Faroe Islands", "+298",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Fiji", "+679",
                R.drawable.flag_etc, 1));
        // Shares "+358" with Aland Islands near the top of group 1.
        countryInfoItemDataList.add(new CountryInfoItemData("Finland", "+358",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("France", "+33",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("French Guiana", "+594",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("French Polynesia", "+689",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Gabon", "+241",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Gambia", "+220",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Georgia", "+995",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Germany", "+49",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Ghana", "+233",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Gibraltar", "+350",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Greece", "+30",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Greenland", "+299",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Grenada", "+1",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Guadeloupe", "+590",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Guam", "+1",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Guatemala", "+502",
                R.drawable.flag_etc, 1));
        // Guernsey, Isle of Man, Jersey and United Kingdom all store "+44", as does the group 0 UK
        // entry, five entries in all.
        countryInfoItemDataList.add(new CountryInfoItemData("Guernsey", "+44",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Guinea", "+224",
                R.drawable.flag_etc, 1));
        // Another prefix case: "Guinea" sorts before "Guinea-Bissau" with compareTo giving 6 - 13
        // = -7.
        countryInfoItemDataList.add(new CountryInfoItemData("Guinea-Bissau", "+245",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Guyana", "+592",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Haiti", "+509",
                R.drawable.flag_etc, 1));
        // Shares "+672" with Norfolk Island.
        countryInfoItemDataList.add(new CountryInfoItemData("Heard & McDonald Islands", "+672",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Honduras", "+504",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Hong Kong", "+852",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Hungary", "+36",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Iceland", "+354",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("India", "+91",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Indonesia", "+62",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Iran", "+98",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Iraq", "+964",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Ireland", "+353",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Isle of Man", "+44",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Israel", "+972",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Italy", "+39",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Jamaica", "+1",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Japan", "+81",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Jersey", "+44",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Jordan", "+962",
                R.drawable.flag_etc, 1));
        // Shares "+7" with Russia. "+1" and "+7" are the only single-digit codes in the list.
        countryInfoItemDataList.add(new CountryInfoItemData("Kazakhstan", "+7",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Kenya", "+254",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Kiribati", "+686",
                R.drawable.flag_etc, 1));
        // Shares "+381" with Serbia.
        countryInfoItemDataList.add(new CountryInfoItemData("Kosovo", "+381",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Kuwait", "+965",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Kyrgyzstan", "+996",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Laos", "+856",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Latvia", "+371",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Lebanoon", "+961",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Lesotho", "+266",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Liberia", "+231",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Libya", "+218",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Liechtenstein", "+423",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Lithuania", "+370",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Luxembourg", "+352",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Macau", "+853",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Macedonia (FYROM)", "+389",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Madagascar", "+261",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Malawi", "+265",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Malaysia", "+60",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Maldives", "+960",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Mali", "+223",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Malta", "+356",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Marshall Islands", "+692",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Martinique", "+596",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Mauritania", "+222",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Mauritius", "+230",
                R.drawable.flag_etc, 1));
        // Shares "+262" with Reunion.
        countryInfoItemDataList.add(new CountryInfoItemData("Mayotte", "+262",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Mexico", "+52",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Micronesia", "+691",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Moldova", "+373",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Monaco", "+377",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Mongolia", "+976",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Montserrat", "+1",
                R.drawable.flag_etc, 1));
        // Shares "+212" with Western Sahara.
        countryInfoItemDataList.add(new CountryInfoItemData("Morocco", "+212",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Mozambique", "+258",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Myanmar (Burma)", "+95",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Namibia", "+264",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Nauru", "+674",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Nepal", "+977",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Netherlands", "+31",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("New Caledonia", "+687",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("New Zealand", "+64",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Nicaragua", "+505",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Niger", "+227",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Nigeria", "+234",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Niue", "+683",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Norfolk Island", "+672",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("North Korea", "+850",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Northern Mariana Islands", "+1",
                R.drawable.flag_etc, 1));
        // Shares "+47" with Svalbard & Jan Mayen.
        countryInfoItemDataList.add(new CountryInfoItemData("Norway", "+47",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Oman", "+968",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Pakistan", "+92",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Palau", "+680",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Palestine", "+970",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Panama", "+507",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Papua New Guinea", "+675",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Paraguay", "+595",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Peru", "+51",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Philippines", "+63",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Poland", "+48",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Portugal", "+351",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Puerto Rico", "+1",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Qatar", "+974",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Reunion", "+262",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Romania", "+40",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Russia", "+7",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Rwanda", "+250",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Samoa", "+685",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("San Marino", "+378",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Sao Tome & Principe", "+239",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Saudi Arabia", "+966",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Senegal", "+221",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Serbia", "+381",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Seychelles", "+248",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Sierra Leone", "+232",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Singapore", "+65",
                R.drawable.flag_etc, 1));
        // "Singapore" and "Sint Maarten" first differ at the fourth character, 'g' (103) before
        // 't' (116), so Singapore sorts first.
        countryInfoItemDataList.add(new CountryInfoItemData("Sint Maarten", "+1",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Slovakia", "+421",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Slovenia", "+386",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Solomon Islands", "+677",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Somalia", "+252",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("South Africa", "+27",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("South Georgia & South Sandwich Islands", "+500",
                R.drawable.flag_etc, 1));
        // Same "+82" as the group 0 Korean entry, but with the literal name and flag_etc, so a
        // sorted list shows both.
        countryInfoItemDataList.add(new CountryInfoItemData("South Korea", "+82",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("South Sudan", "+211",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Spain", "+34",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Sri Lanka", "+94",
                R.drawable.flag_etc, 1));
        // "+590" is shared by Guadeloupe, St. Barthelemy and St. Martin, three entries in all.
        countryInfoItemDataList.add(new CountryInfoItemData("St. Barthelemy", "+590",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("St. Helena", "+290",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("St. Kitts & Nevis", "+1",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("St. Lucia", "+1",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("St. Martin", "+590",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("St. Pierre & Miquelon", "+508",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("St. Vincent & Grenadines", "+1",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Sudan", "+249",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Suriname", "+597",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Svalbard & Jan Mayen", "+47",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Swaziland", "+268",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Sweden", "+46",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Switzerland", "+41",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Syria", "+963",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Taiwan", "+886",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Tajikistan", "+992",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Tanzania", "+255",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Thailand", "+66",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Timor-Leste", "+670",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Togo", "+228",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Tokelau", "+690",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Tonga", "+676",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Trinidad & Tobago", "+1",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Tunisia", "+216",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Turkey", "+90",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Turkmenistan", "+993",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Turks & Caicos Islands", "+1",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Tuvalu", "+688",
                R.drawable.flag_etc, 1));
        // '.' (46) is lower than any lowercase letter. Against "Uganda", compareTo sees '.' before
        // 'g' (103) at the second character, so this entry sorts first.
        countryInfoItemDataList.add(new CountryInfoItemData("U.S. Virgin Islands", "+1",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Uganda", "+256",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Ukraine", "+380",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("United Arab Emirates", "+971",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("United Kingdom", "+44",
                R.drawable.flag_etc, 1));
        // Literal duplicate of the group 0 US entry; the group value keeps the two apart in sorted
        // order.
        countryInfoItemDataList.add(new CountryInfoItemData("United States", "+1",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Uruguay", "+598",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Uzbekistan", "+998",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Vanuatu", "+678",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Vatican City", "+379",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Venezuela", "+58",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Vietnam", "+84",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Wallis & Futuna", "+681",
                R.drawable.flag_etc, 1));
        // Shares "+212" with Morocco.
        countryInfoItemDataList.add(new CountryInfoItemData("Western Sahara", "+212",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Yemen", "+967",
                R.drawable.flag_etc, 1));
        countryInfoItemDataList.add(new CountryInfoItemData("Zambia", "+260",
                R.drawable.flag_etc, 1));
        // Final group 1 entry; nothing is appended after it.
        countryInfoItemDataList.add(new CountryInfoItemData("Zimbabwe", "+263",
                R.drawable.flag_etc, 1));

        // Returned unsorted, so the caller sees the written order: the whole group 0 block first,
        // then group 1.
        return countryInfoItemDataList;
    }

    /**
     * Returns the stored string including the plus sign, e.g. "+82" for both Korea entries. A
     * caller that needs digits only has to drop the first character.
     */
    public String getCode() {
        return code;
    }

    /**
     * Never null for entries built by the factories here. It equals R.drawable.flag_etc for every
     * group 1 entry.
     */
    public Integer getImageId() {
        return imageId;
    }

    /**
     * For group 0 this is the string resolved when the list was built. It does not follow a later
     * locale change until the list is built again.
     */
    public String getName() {
        return name;
    }

    /**
     * Always 0 or 1 for entries built here. The comparator subtracts these values, so its group
     * result is -1, 0 or 1.
     */
    public int getOrderGroup() {
        return this.orderGroup;
    }

}
