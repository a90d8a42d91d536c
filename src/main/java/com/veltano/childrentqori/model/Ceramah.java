/*
 * Holds one lecture as five strings that only the constructor sets and the getters read; lists of
 * it pass between the adapters, DatabaseHelper and the player.
 */
package com.veltano.childrentqori.model;

/**
 * One lecture. Tipe is "online" when file is a name on the server, "offline" when it is a local
 * path.
 */
public class Ceramah {

    private String id;
    private String judul;
    private String deskripsi;
    private String file;
    private String tipe;

    /**
     * Takes the values as given, with no checks, so null or empty strings reach the getters
     * unchanged.
     */
    public Ceramah(String id, String judul, String deskripsi, String file, String tipe) {
        this.id = id;
        this.judul = judul;
        this.deskripsi = deskripsi;
        this.file = file;
        this.tipe = tipe;
    }

    public String getId() {
        return id;
    }

    public String getJudul() {
        return judul;
    }

    public String getDeskripsi() {
        return deskripsi;
    }

    public String getFile() {
        return file;
    }

    public String getTipe() {
        return tipe;
    }
}
