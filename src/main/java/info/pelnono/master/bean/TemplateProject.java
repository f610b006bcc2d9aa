/*
 * Serializable package-plan record that pairs an id and a name with the city it belongs to and a
 * flag for whether it has been booked.
 */
package info.pelnono.master.bean;

import java.io.Serializable;

/**
 * 装修套餐（样板房）
 */
public class TemplateProject implements Serializable {
    private static final long serialVersionUID = 1289043597141960179L;

    private long id;
    private String name;
    /**
     * The city is held as a whole region object rather than an id, so serializing a project also
     * serializes its city.
     */
    private RegionsBean city;//所属城市
    private boolean appointed;//已预约

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public RegionsBean getCity() {
        return city;
    }

    public void setCity(RegionsBean city) {
        this.city = city;
    }

    public boolean isAppointed() {
        return appointed;
    }

    public void setAppointed(boolean appointed) {
        this.appointed = appointed;
    }
}
