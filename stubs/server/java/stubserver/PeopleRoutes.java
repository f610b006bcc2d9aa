/*
 * Stand-in backend routes for managers, designers, owners, staff, appointments.
 */
package stubserver;

class PeopleRoutes {

    static void register(final Backend b) {
    }
}
