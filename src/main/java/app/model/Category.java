/*
 * Holds one category's id and name, unchanged after construction; the caller supplies both.
 */
package app.model;

/**
 * A row of the categorias table.
 */
public class Category {

    private int id;
    private String name;

    public Category(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
