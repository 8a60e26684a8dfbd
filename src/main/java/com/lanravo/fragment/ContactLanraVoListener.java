package com.lanravo.fragment;

/**
 * Asked to open the contact screen (FAQFragment's "contact customer service" button).
 */
public interface ContactLanraVoListener {
    void onContactLanraVo();
}
