package com.prinonex.common;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

/**
 * An advert shown in the report client: its content (an image), the URL opened on a click and
 * how it is displayed. Adverts come from the update service and are kept in rpt_advert, found
 * by their advertId.
 */
@Entity
@Table(name = "rpt_advert")
public class AdvertRecord implements Serializable {

    private static final long serialVersionUID = -3557337035040669232L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "advert_rec_id")
    private String id;

    @Column(name = "advert_id")
    private String advertId;

    private int displayType;

    private int contentType;

    private String contentExtension;

    @Lob
    private byte[] content;

    private String clickUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAdvertId() {
        return advertId;
    }

    public void setAdvertId(String advertId) {
        this.advertId = advertId;
    }

    public int getDisplayType() {
        return displayType;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public void setContentExtension(String contentExtension) {
        this.contentExtension = contentExtension;
    }

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }
}
