package com.quavidex.alicsmart.utils;

import com.quavidex.alicsmart.bean.ContactInfo;

import java.util.ArrayList;

public class PinyinUtils {

    /**
     * Contacts whose name sounds like the spoken one, compared by PinyinSimilarity's fuzzy pinyin
     * (zh/z, n/l, -ng/-n...): the same-sounding names, or if there are none, the names that
     * contain the spoken one.
     */
    public static ArrayList<ContactInfo> getPhone(ArrayList<ContactInfo> contactInfos, String name) {
        PinyinSimilarity similarity = new PinyinSimilarity();
        String key = similarity.changeWithSimilarity(name);
        ArrayList<ContactInfo> same = new ArrayList<>();
        ArrayList<ContactInfo> containing = new ArrayList<>();
        // An empty key is contained in every name and would match the whole phone book, so nothing
        // is returned.
        if (key.isEmpty()) {
            return same;
        }
        for (ContactInfo contactInfo : contactInfos) {
            String contactKey = similarity.changeWithSimilarity(contactInfo.getName());
            if (contactKey.equals(key)) {
                same.add(contactInfo);
            } else if (contactKey.contains(key)) {
                containing.add(contactInfo);
            }
        }
        // Exact matches win; names containing the key are only a fallback.
        return same.isEmpty() ? containing : same;
    }
}
