/*
 * Stand-in for JSR-120 (Wireless Messaging API), which no registry serves: the members the game
 * calls, and nothing more. It runs from the emulator's classpath, beside the game's jar.
 */
package javax.wireless.messaging;

public interface Message {
}
