/*
 * Maps each supported shop source to a readable label and converts between constant names, labels
 * and string collections. There are two lookups, and both ignore case and return null for null or
 * unmatched input: fromString matches a label such as "Walmart. USA", and fromSource matches a
 * constant name such as "AMAZON_US". The list helpers walk values() in declaration order, so
 * getEntries and getEntriesValues stay index-aligned and a position chosen in one maps to the same
 * constant in the other.
 */
package com.renvebex.koshergator.common.constants;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public enum ShopSources {
    USERSHOPS("User-generated database"),
    WALMARTSHOP("Walmart. USA"),
    KMART("Kmart. USA"),
    SEARS("Sears. USA"),
    TESCO("Tesco. UK"),
    ASDA("ASDA, UK"),
    WAIROSE("Waitrose, UK"),
    COLES("Coles, Australia"),
    WOOLWORTHONLINE("WoolWorthOnline, Australia"),
    PRISMAESTONIA("Prisma, Estonia"),
    MAXIMALV("Maxima, Latvia"),
    MAXIMAEE("Maxima, Estonia"),
    MAXIMALT("Maxima, Lithuania"),
    SHUFERSALIL("Shufersal, Israel"),
    RAMILEVYIL("Rami Levy, Israel"),
    MEGAIL("Mega, Israel"),
    CARREFOURFRANCE("Carrefour, France"),
    AUCHANFRANCE("Auchan, France"),
    COOPNETHERLAND("Coop, Netherlands"),
    AHNETHERLAND("Albert Heijn, Netherlands"),
    MIGROSSWITZERLAND("Migros, Switzerland"),
    COOPSWITZERLAND("Coop, Switzerland"),
    PICKNPAYSOUTHAFRICA("PicknPay, South Africa"),
    LIDLDE("Lidl, Germany"),
    LIDLGB("Lidl, UK"),
    LIDLFR("Lidl, France"),
    LIDLNL("Lidl, Netherlands"),
    LIDLDK("Lidl, Denmark"),
    LIDLHU("Lidl, Hungary"),
    LIDLIE("Lidl, Ireland"),
    LIDLPL("Lidl, Poland"),
    LIDLPT("Lidl, Portugal"),
    LIDLSI("Lidl, Slovenia"),
    LIDLES("Lidl, Spain"),
    SPARDK("Span, Denmark"),
    AZBUKAVKUSA("Азбука Вкуса, Russia"),
    METRORU("Metro, Russia"),
    OKEYRU("О'КЕЙ, Russia"),
    AMAZON_US("Amazon, USA"),
    AMAZON_CA("Amazon, Canada"),
    AMAZON_UK("Amazon, UK"),
    AMAZON_DE("Amazon, Germany"),
    AMAZON_FR("Amazon, France"),
    AMAZON_JP("Amazon, Japan");

    /**
     * Label given to the constructor; fromString compares input against it directly.
     */
    String text;

    ShopSources(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /**
     * Scans the constants in declaration order and returns the first whose label equals text
     * ignoring case, so "tesco. uk" gives TESCO.
     */
    public static ShopSources fromString(String text) {
        if (text != null) {
            for (ShopSources shopSource : ShopSources.values()) {
                if (text.equalsIgnoreCase(shopSource.text)) {
                    return shopSource;
                }
            }
        }
        return null;
    }

    /**
     * Compares against toString(), which is the constant name because the enum does not override
     * it. So "lidlde" gives LIDLDE, while the label "Lidl, Germany" gives null.
     */
    public static ShopSources fromSource(String source) {
        if (source != null) {
            for (ShopSources shopSource : ShopSources.values()) {
                if (source.equalsIgnoreCase(shopSource.toString())) {
                    return shopSource;
                }
            }
        }
        return null;
    }

    /**
     * Collects constant names into a HashSet, so iteration does not follow declaration order; use
     * getEntriesValues when order matters.
     */
    public static Set<String> getSet() {
        Set<String> shopSources = new HashSet<String>();

        for (ShopSources shopSource : ShopSources.values()) {
            shopSources.add(shopSource.toString());
        }
        return shopSources;
    }

    public static List<String> getEntries() {
        List<String> entries = new ArrayList<>();

        for (ShopSources shopSource : ShopSources.values()) {
            entries.add(shopSource.getText());
        }
        return entries;
    }

    public static List<String> getEntriesValues() {
        List<String> entries = new ArrayList<>();

        for (ShopSources shopSource : ShopSources.values()) {
            entries.add(shopSource.toString());
        }
        return entries;
    }
}
