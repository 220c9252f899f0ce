/*
 * Pairs each country with a code string. fromCode turns a string into the constant whose code is a
 * case-insensitive prefix of it. It falls back to UNKNOWN for null, blank or unmatched input.
 */
package com.vanniktech.feature.i18n

enum class Country(val code: String) {
    ALGERIA("DZ"),
    ARGENTINA("AR"),
    BANGLADESH("BD"),
    BELGIUM("BE"),
    BRAZIL("BR"),
    BRUNEI("BN"),
    BULGARIA("BG"),
    CANADA("CA"),
    CHILE("CL"),
    CHINA("CN"),
    CROATIA("HR"),
    CZECHIA("CZ"),
    DEMOCRATIC_REPUBLIC_OF_CONGO("CD"),
    EGYPT("EG"),
    /**
     * Any "GB"-prefixed code resolves to ENGLAND.
     */
    ENGLAND("GB"),
    FIJI("FJ"),
    FINLAND("FI"),
    FRANCE("FR"),
    GERMANY("DE"),
    GREECE("GR"),
    GUATEMALA("GT"),
    HUNGARY("HU"),
    INDIA("IN"),
    INDONESIA("ID"),
    IRAN("IR"),
    ISRAEL("IL"),
    ITALY("IT"),
    JAPAN("JP"),
    JORDAN("JO"),
    KYRGYZSTAN("KG"),
    LITHUANIA("LT"),
    MALAYSIA("MY"),
    MEXICO("MX"),
    MOROCCO("MA"),
    NETHERLANDS("NL"),
    NEW_ZEALAND("NZ"),
    NIGERIA("NG"),
    NORWAY("NO"),
    PARAGUAY("PY"),
    PERU("PE"),
    PHILIPPINES("PH"),
    POLAND("PL"),
    PORTUGAL("PT"),
    REUNION("RE"),
    ROMANIA("RO"),
    RUSSIA("RU"),
    SAUDI_ARABIA("SA"),
    SERBIA("RS"),
    SOUTH_AFRICA("ZA"),
    SOUTH_KOREA("KR"),
    SPAIN("ES"),
    SWEDEN("SE"),
    THAILAND("TH"),
    TURKEY("TR"),
    UKRAINE("UA"),
    /**
     * UNKNOWN is also matched directly, so an input beginning with "0" resolves to it.
     */
    UNKNOWN("0"),
    USA("US"),
    UZBEKISTAN("UZ"),
    ZIMBABWE("ZW");

    companion object {
        /**
         * The codes are distinct, so at most one constant can match. For example, "de_AT" matches
         * "DE" and gives GERMANY, while "xx" matches nothing and gives UNKNOWN.
         */
        fun fromCode(code: String?) = if (code.isNullOrBlank()) UNKNOWN else values().firstOrNull { code.startsWith(it.code, ignoreCase = true) } ?: UNKNOWN
    }
}
