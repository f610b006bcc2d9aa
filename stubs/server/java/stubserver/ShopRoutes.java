/*
 * Stand-in backend routes for products, cart, orders, addresses.
 */
package stubserver;

class ShopRoutes {

    static void register(final Backend b) {
    }
}
