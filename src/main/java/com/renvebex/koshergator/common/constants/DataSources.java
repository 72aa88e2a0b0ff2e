/*
 * Maps each supported list or certifier, plus four query modes at the end (ALL, RANDOM, BARCODE,
 * PROMOTED), to a constant carrying a human-readable label. Two lookups turn strings back into
 * constants: fromString matches the label and fromSource matches the constant name. Both ignore
 * case and return null on null input or no match. The list and set helpers walk values() in
 * declaration order, so their output follows the order of the constants below and shifts if
 * constants are moved. Labels are not unique, so label lookups and label lists behave differently
 * from name-based ones.
 */
package com.renvebex.koshergator.common.constants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Labels repeat across constants (for example AMAZON_US, AMAZON_GLUTENFREE_US and
 * AMAZON_HIPSTER_US are all labelled "Amazon, USA"), so the constant name, not the label, is the
 * only unique key.
 */
public enum DataSources implements Serializable {
    EADDS("E-adds"),
    KLBD("London Beth Din Kashrut Division. UK"),
    MBD("Manchester Beth Din Kashrut Division. UK"),
    KOSHERFRANCE("Paris Beit Din. France"),
    KOSHERSTRASBOURG("Consistoire Israélite du Bas-Rhin"),
    NIK("Kasjroetlijst Nederland"),
    CHABADGREECE("Chabad Greece"),
    MORASHAITALY("Morasha Italy"),
    /**
     * ITALYKOSHERALCO is declared before ITALYKOSHER with the same label, so fromString("Italy
     * Kosher List") returns ITALYKOSHERALCO; swapping these two lines changes that result.
     */
    ITALYKOSHERALCO("Italy Kosher List"),
    ITALYKOSHER("Italy Kosher List"),
    ITALIANKOSHERGUIDE("Kosher Italian Guide"),
    ELISHABELGIUM("Elisha. Belgium"),
    UKRKOSHER("Ukraine Kosher"),
    KOSHERRUSSIA("Kosher Russia"),
    KOSHERMOSCOW("Moscow Rabbinical Court"),
    KOSHERPOLAND("Koszerna Półka"),
    KOSHERESTONIA("Kosher Estonia"),
    CHABADHUNGARY("Chabad Hungary"),
    KOSHERFINLAND("Kosher Finland"),
    KAHALADASSJISROEL("Kahal Adass Jisroel"),
    GERMANKOSHERLISTE("Germany KosherListe"),
    GERMANYKOSHERALCO("Germany Kosher List Alco"),
    KFKOSHER("KF Kosher"),
    KOSHERGERMANYCHABAD("Jüdisches Bildungszentrum Chabad Lubawitsch Berlin. Germany"),
    KOSHEREUROPE("Kashrut Europe"),
    IKBADEN("Israelitische Kultusgemeinde Baden"),
    IGBASEL("Israelitische Gemeinde Basel"),
    IRGBASEL("Israelitische Religionsgesellschaft Basel"),
    JBBERN("Jüdische Gemeinde Bern"),
    IKENDINGEN("Israelitische Kultusgemeinde Endingen "),
    CIGENEVE("Communauté Israélite de Genève"),
    CILausanneVaud("Communauté Israélite de Lausanne et du ct de Vaud"),
    IGWinterthur("Israelitische Gemeinde Winterthur"),
    ICZuerich("Israelitische Cultusgemeinde Zürich"),
    IRGZuerich("Israelitische Religionsgesellschaft Zürich"),
    SWISSJEWS ("Swiss Federation of Jewish Communities (SIG)"),
    KOSHERBULGARIA("Kosher, Bulgaria"),
    KOSHERDENMARK("Det Jødiske Samfund i Danmark"),
    KOSHERIGA("Kosheriga, Latvia"),
    KOSHERAUSTRIA("Kosher Misrachi, Wien"),
    IKGWIEN("Israelitische Kultusgemeinde Wien"),
    FRANCECONSUMERLIST("Consumer list"),
    CHIOURIMCOM("Chiourim.com"),
    NORWAYLIST("Kosherlisten. Norway"),
    KOSHERSPAIN("La Comunidad Judía de Madrid. Spain"),
    KOSHERBARSELONACHABAD("Jabad Lubavitch de Barcelona. Spain"),
    KOSHERPORTUGAL("Comunidade Israelita de Lisboa. Portugal"),
    KOSHERIRELAND("Irish Jewish Community. Ireland"),
    KOSHERSWEDEN("Judiska Församlingen i Stockholm. Sweden"),
    KOSHERCROATIA("Kosher List. Croatia"),
    HAGERKASHRUS("Hager Kashrus Committee. Belgium"),
    OLAMIGEORGIA("Olami. Georgia"),
    VAADHAKASCHRUTDE("Vaad HaKaschrut Deutschland"),
    SEPHARDIKASHRUTAUTHORITY("Sephardi Kashrut Authority"),
    CRC("CRC List. USA"),
    STARK("Star-K. USA"),
    KHV("KHV. USA"),
    KSAKOSHER("KSA Kosher. USA"),
    /**
     * OUGLUTENFREE further down shares the label "OU Kosher"; because this constant is declared
     * first, fromString("ou kosher") resolves here.
     */
    OUKOSHER("OU Kosher. USA"),
    OUKOSHER_UKD("OU Kosher Letters of Certification. USA"),
    OUKOSHERPASSOVER("OU Kosher Passover. USA"),
    OKKOSHER("OK Kosher. USA"),
    AGRICULTURENYGOV("Agriculture.ny.gov. USA"),
    CHK("Beis Din of Crown Heights. USA"),
    OVKOSHER("Vaad Hoeir of St. Louis. USA"),
    KOSHER90210("Kosher90210. USA"),
    METROKOSHER("Metropolitan Kashruth Council of Michigan. USA"),
    KCOR("Council of Orthodox Rabbis of Greater Detroit. USA"),
    TRADERJOES("trader Joe's"),
    TJCANDIES("TJ's candy buffets"),
    KOFK("KOF-K"),
    KOSHERSTARBUCKS("Kosher Starbucks, USA"),
    DELAROSA613("De La Rosa Real Foods, USA"),
    KOSHERMIAMI("Kosher Miami, USA"),
    CAPITOLKASHRUTH("Capitol Kashruth, USA"),
    HARFORDKASHRUT("Hartford Kashrut, USA"),
    SUNRISEKOSHER("Vaad of Northern California, USA"),
    LVKSOHER("Las Vegas Kosher, USA"),
    SCROLLK("Scroll K, USA"),
    QUEENSVAAD("Vaad HaRabonim Of Queens, USA"),
    EMEKBERACHA("Emek Beracha community, USA"),
    RCCVAAD("Rabbinical Council of California, USA"),
    KOSHERBOSTON("Kosher Boston"),
    MONTREALKOSHER("Montreal Kosher. Canada"),
    COR("Kashruth Council of Canada"),
    KOSHERCHECK("Kosher Check. BCK. Canada"),
    KOSHERMEXICO("Mexico Kosher"),
    KAKOSHERMEXICO("Mexico KA-Kosher"),
    ONEKOSHERMEXICO("One Kosher. Mexico, Panama"),
    PANAMAKOSHER("Panama Kosher"),
    SOUTHAFRICAKOSHER("South Africa Kosher"),
    SOUTHAFRICAKOSHERDRINKS("South Africa Kosher Drinks"),
    BDK("BDK do Brasil"),
    BKA("B.K.A. Kosher. Brazil"),
    VENEZUELAKOSHER("Venezuela Kosher"),
    AJDUTKOSHER("Ajdut Kosher. Argentina"),
    UKKOSHER("UK Kosher. Argentina"),
    KOSHERURUGUAY("Uruguay Kasher"),
    KOSHERCOLOMBIA("Kosher Colombia"),
    KOSHERCOSTARICA("Centro Israelita Sionista. Costa Rica"),
    CHILEKOSHER("Kosher, Chile"),
    KOSHERCOIL("Kosher.co.il. Israel"),
    KOSHERSEARCHILALC("Kosher Search Alcohol. Israel"),
    KOSHERSEARCHILBSNS("Kosher Search Business. Israel"),
    KOSHERSEARCHILPROD("Kosher Search Products. Israel"),
    RABBANUTIL("Rabbanut. Israel"),
    NIZAT("Nizat. Israel"),
    KOSHERWHERE("KOSHERWHERE, Israel"),
    BARELIFE("Barelife, Israel"),
    EDENTEVA("Edenteva, Israel"),
    BADATZ("Badatz Israel"),
    KOSHERCONSUMER("Kosher Consumer"),
    CHABADSRILANKA("Chabad Sri Lanka"),
    CHABADJAPAN("Chabad Japan Fish List"),
    KOSHERPHILIPPINES("Kosher Philippines"),
    KOSHERVIRGINISLANDS("Kosher Virgin Islands"),
    KASHRUTAUSTRALIA("Kashrut Authority, Australia"),
    KOSHERAUSTRALIA("Kosher Australia"),
    ITSKOSHERAUSTRALIA("Its Kosher Authority, Australia"),
    JEWISHAUSTRALIA("JewishAustralia.com"),
    KOSHERLIQUORLIST("Kosher Liquor List. Worldwide"),
    WALMART("Walmart. USA"),
    SCHAER("Schär"),
    OUGLUTENFREE("OU Kosher"),
    PCC("PCC Natural Markets"),
    GLUTENFREEDIRECTORY("Gluten-Free Directory"),
    GLUTENFREECERT("Gluten-Free Cert"),
    GLUTENFREEFINLAND("Gluten-Free list. Finland."),
    UDISGLUTENFREE("Udis Gluten Free."),
    CELIACSOCIETY("Celiac Society"),
    GLUTAFINUK("Glutafin, UK"),
    GLUTENFREISUPERMARKTGERMANY("Glutenfrei-supermarkt, Germany"),
    GLUTENFREEEATINGDIRECTORYAUSTRALIA("Gluten Free Eating Directory, Australia"),
    SIMPLYFREEUK("Simply Free. UK"),
    GLUTENFREESHOPUK("Gluten Free Shop. UK"),
    GLUTENFREEMALLUSA("Gluten Free Mall. USA"),
    VITACOSTUSA("Vitacost. USA"),
    DOVESFARM("Doves Farm. UK"),
    ORGRAN("Orgran"),
    PUREST("PUREST"),
    NAMASTE("Namaste"),
    ARROWHEADSMILLS("Arrowheads Mills"),
    JUSTINS("Justin's"),
    BOARSHEAD("Boar's Head"),
    MOILAS("MOILAS"),
    /**
     * Each Amazon label appears three times (plain, GLUTENFREE and HIPSTER variants); fromString
     * picks the plain variant because it is declared first, and getEntries lists each of these
     * labels three times.
     */
    AMAZON_US("Amazon, USA"),
    AMAZON_CA("Amazon, Canada"),
    AMAZON_UK("Amazon, UK"),
    AMAZON_DE("Amazon, Germany"),
    AMAZON_FR("Amazon, France"),
    AMAZON_JP("Amazon, Japan"),
    AMAZON_GLUTENFREE_US("Amazon, USA"),
    AMAZON_GLUTENFREE_CA("Amazon, Canada"),
    AMAZON_GLUTENFREE_UK("Amazon, UK"),
    AMAZON_GLUTENFREE_DE("Amazon, Germany"),
    AMAZON_GLUTENFREE_FR("Amazon, France"),
    AMAZON_GLUTENFREE_JP("Amazon, Japan"),
    AMAZON_HIPSTER_US("Amazon, USA"),
    AMAZON_HIPSTER_CA("Amazon, Canada"),
    AMAZON_HIPSTER_UK("Amazon, UK"),
    AMAZON_HIPSTER_DE("Amazon, Germany"),
    AMAZON_HIPSTER_FR("Amazon, France"),
    AMAZON_HIPSTER_JP("Amazon, Japan"),
    HEINZ("Heinz"),
    ABUNDANCE("Abundance Allergy & Gluten Free Shop"),
    BIOMARKETUA("Магазин «Био Маркет»"),
    ALLEPROCESSING("Alle Processing"),
    ONETWOTHREEGLUTENFREE("1-2-3 Gluten Free"),
    TOOSUM("Toosum"),
    MATTSMUNCHIES("Matt's Munchies"),
    VIVOO("VIVOO"),
    YUMSH("YUMSH snacks"),
    SMARTFRUIT("Smartfruit"),
    GLATTORGANICS("Glatt Organics"),
    PACIFICFOODS("Pacific Foods"),
    PROTINGS("ProTings"),
    NATURALTASTY("Natural & Tasty"),
    ARTISANTROPIC("Artisan Tropic"),
    YOFFI("Yoffi"),
    JEWISHCOMMUNITYPERU("La union Israelita del Peru"),
    MALKABEER("Malka Beer"),
    MODERNOATS("Modern Oats"),
    FROZENFOODS("Frozen foods"),
    PUNANONI("Puna Noni"),
    EATBANZA("Banza"),
    HOPEFOODS("Hope Foods"),
    OTTONATURALS("Otto's Naturals"),
    NORMANSDAIRY("Normans Dairy"),
    KOSHER4U("Kosher4u.eu"),
    NUTTEABAR("nutTea"),
    LEWSANDSON("Lewis & Son"),
    PINHAS("Pinhas"),
    BLAKESJERKY("Blake's Jerky"),
    ETSY("Etsy.com"),
    ROZAS("Roza's"),
    RUSTYNUTS("Rustys nut butters and treats"),
    GALILCO("Galil Foods"),
    MATZOTCARMEL("Carmel Rekikim"),
    GREENLITE("GrenLite"),
    TUSCANINI("Tuscanini"),
    IANSNATURALFOOD("Ian's Natural Foods"),
    FROOZER("Froozer"),
    GOODSTUFF("Good Stuff"),
    HERBALIFEIL("Herbalife nutrition"),
    DEEPRIVER("Deep River Snacks"),
    GENIUSGLUTENFREE("Genius Gluten Free"),
    CABOCHIPS("Cabo Chips"),
    PUREFITBARS("PureFit Bars"),
    ESKAL("Eskal"),
    MAYA("Maya"),
    HABIBIS("Habibi's"),
    MANISCHEWITZ("Manischewitz"),
    PASKESZ("Paskezs"),
    TAMARGF("Tamar's Bakery"),
    KOSHERPARM("Kosher parm"),
    BEZGLUTEN("BEZGLUTEN"),
    GLUTENFREESUPERMARKET("Authentic foods"),
    ITCKOSHER("Internation Kosher Council"),
    COFFEEBEAN("The Coffee Bean & Tea Leaf"),
    KOSHERQUEST("KOSHER Quest"),
    KASHRUTCOM("Kashrut.com"),
    KOSHERDIRECTORY("kosher-directory.com"),
    TESCO("Tesco"),
    DDSSANDWICHES("DD's sandwiches"),
    CASABLANKAFOODS("Casablanka foods"),
    ZYRVODKA("ZYRVodka"),
    PUREGENIUS("Pure Genius"),
    KOSHERTATOOINE("Kosher tatooine"),
    CHICZA("Chicza"),
    MOSESVODKA("Moses Vodka"),
    IFANCA("Islamic Food and Nutrition Council of America"),
    MUSLIMCONSUMERGROUP("Muslim Consumer Group"),
    HALALCHOICES("Halal Choices"),
    HAC("Halal Accreditation Council"),
    HALALSQUARE("Halal Square"),
    HALALEADDS("Halal e-adds"),


    /**
     * These four appear in values() like any other constant, so getSet, getListSet, getEntries and
     * the other helpers include them alongside the sources above.
     */
    ALL("all"),
    RANDOM("random"),
    BARCODE("barcode"),
    PROMOTED("promoted");

    /**
     * Label passed to the constructor; fromString compares against this field and getText returns
     * it.
     */
    String s;

    /**
     * Each label is stored exactly as written, including trailing spaces such as the one in
     * IKENDINGEN's label, so a label lookup must include that space to match.
     */
    private DataSources(String text) {
        this.s = text;
    }

    public String getText() {
        return this.s;
    }

    /**
     * Linear scan of values() comparing the argument to each label with equalsIgnoreCase,
     * returning the first hit. No trimming is done, so "london beth din kashrut division. uk"
     * returns KLBD while "klbd" finds nothing here because it is a name, not a label.
     */
    public static DataSources fromString(String text) {
        if (text != null) {
            for (DataSources b : DataSources.values()) {
                if (text.equalsIgnoreCase(b.s)) {
                    return b;
                }
            }
        }
        // Reached for a null argument or when no label matches, so callers must handle null.
        return null;
    }

    /**
     * Same scan as fromString, but against toString(), which for these constants is the declared
     * name because toString is not overridden here. For example, "Klbd" returns KLBD and
     * "CILAUSANNEVAUD" returns CILausanneVaud. Unlike Enum.valueOf, this ignores case and returns
     * null instead of throwing for unknown input.
     */
    public static DataSources fromSource(String text) {
        if (text != null) {
            for (DataSources b : DataSources.values()) {
                if (text.equalsIgnoreCase(b.toString())) {
                    return b;
                }
            }
        }
        return null;
    }

    /**
     * Returns the names of all constants in a HashSet, so iteration order is unspecified; use
     * getListSet or getEntriesValues when order matters. Names are unique, so the set has one
     * entry per constant.
     */
    public static Set<String> getSet() {
        Set<String> dataSources = new HashSet<>();
        for (DataSources dS : values()) {
            dataSources.add(dS.toString());
        }
        return dataSources;
    }

    /**
     * Returns the same names as getSet, but as a list in declaration order; the result equals that
     * of getEntriesValues.
     */
    public static List<String> getListSet() {
        List<String> dataSourceList = new ArrayList<>();
        for (DataSources dS : values()) {
            dataSourceList.add(dS.toString());
        }
        return dataSourceList;
    }


    /**
     * Returns the labels in declaration order with duplicates kept, so the list has one element
     * per constant even though there are fewer distinct labels.
     */
    public static List<String> getEntries() {
        List<String> dataSourcesList = new ArrayList<>();
        for (DataSources dS : values()) {
            dataSourcesList.add(dS.getText());
        }
        return dataSourcesList;
    }

    /**
     * Identical to getListSet: constant names in declaration order.
     */
    public static List<String> getEntriesValues() {
        List<String> dataSourcesList = new ArrayList<>();
        for (DataSources dS : values()) {
            dataSourcesList.add(dS.toString());
        }
        return dataSourcesList;
    }

    /**
     * Builds a new mutable list of every constant in declaration order on each call; changes to it
     * do not affect the enum.
     */
    public static List<DataSources> getEntriesEnum() {
        List<DataSources> dataSourcesList = new ArrayList<>();
        for (DataSources dS : values()) {
            dataSourcesList.add(dS);
        }
        return dataSourcesList;
    }

}
