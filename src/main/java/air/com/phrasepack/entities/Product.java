package air.com.phrasepack.entities;

/**
 * Another language pack of the series: its iso code (icon and store id) and its name.
 */
public class Product {

    private final String iso;
    private final String name;

    public Product(String iso, String name) {
        this.iso = iso;
        this.name = name;
    }

    public String getIso() {
        return iso;
    }

    public String getName() {
        return name;
    }
}
