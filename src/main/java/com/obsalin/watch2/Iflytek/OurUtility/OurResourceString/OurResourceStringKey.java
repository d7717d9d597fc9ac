/*
 * Key for a localized string table, where two keys are equal when both the resource key and the
 * language match, with nulls compared as equal.
 */
package com.obsalin.watch2.Iflytek.OurUtility.OurResourceString;

/**
 * 本地化字符串表的键：资源键与语言，两者相同即为同一个键
 */
public class OurResourceStringKey {
    public String key;
    public String lang;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof OurResourceStringKey)) {
            return false;
        }
        OurResourceStringKey other = (OurResourceStringKey) o;
        return (key == null ? other.key == null : key.equals(other.key))
                && (lang == null ? other.lang == null : lang.equals(other.lang));
    }

    @Override
    public int hashCode() {
        // The key's hash is multiplied by 31 before the lang hash is added; a null field counts as
        // 0. Changing either field after the key is put in a hash map changes its hash.
        return (key == null ? 0 : key.hashCode()) * 31 + (lang == null ? 0 : lang.hashCode());
    }
}
