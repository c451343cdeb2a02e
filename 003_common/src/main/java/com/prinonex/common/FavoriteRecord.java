package com.prinonex.common;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * An object (of the given type, for example a report) a user marked as a favourite, one row of
 * rpt_favorite.
 */
@Entity
@Table(name = "rpt_favorite")
public class FavoriteRecord implements Serializable {

    private static final long serialVersionUID = 4790135227465036745L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "favorite_id")
    private int id;

    @Column(name = "favorite_type")
    private int type;

    @Column(name = "login_id")
    private String login;

    private String objectId;

    public FavoriteRecord() {
    }

    public FavoriteRecord(int type, String login, String objectId) {
        this.type = type;
        this.login = login;
        this.objectId = objectId;
    }
}
