/*
 * Holds one list entry: the display title, subtitle, icon URL, download URL, game name and game
 * type. Equality and the hash ignore the display and URL fields and use only game name and type.
 */
package com.belberel.street;

import java.util.Objects;

public class WikiInfo {
    private String title;
    private String sub_text;
    private String icon_url;
    private String game_url;
    private String game_name;
    private String game_type;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubText() {
        return sub_text;
    }

    public void setSubText(String subtext) {
        sub_text = subtext;
    }

    public String getIconUrl() {
        return icon_url;
    }

    public void setIconUrl(String iconurl) {
        icon_url = iconurl;
    }

    public String getGameUrl() {
        return game_url;
    }

    public void setGameUrl(String gameurl) {
        game_url = gameurl;
    }

    public String getGameName() {
        return game_name;
    }

    public void setGameName(String gamename) {
        game_name = gamename;
    }

    public String getGameType() {
        return game_type;
    }

    public void setGameType(String gametype) {

        game_type = gametype;
    }

    @Override
    public boolean equals(Object info) {
        WikiInfo wi = (WikiInfo) info;
        if (game_name.equals(wi.game_name) && game_type.equals(wi.game_type)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(game_name, game_type);
    }
}
