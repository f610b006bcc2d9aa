/*
 * Stand-in backend routes for messages, chat.
 */
package stubserver;

class MessageRoutes {

    static void register(final Backend b) {
    }
}
