package ir.telvovio.besharatnia;

/**
 * The type of Splash's contact list.
 */
public class Contact {
}
