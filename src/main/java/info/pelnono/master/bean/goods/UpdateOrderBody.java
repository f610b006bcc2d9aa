/*
 * Wraps a single AddressEntity; it is not Serializable.
 */
package info.pelnono.master.bean.goods;

public class UpdateOrderBody {

    private AddressEntity address;

    public AddressEntity getAddress() {
        return address;
    }

    public void setAddress(AddressEntity address) {
        this.address = address;
    }

}
