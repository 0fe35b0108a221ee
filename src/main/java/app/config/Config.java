package app.config;

/**
 * The configuration that an ArgumentsHolder carries.
 */
public class Config {
}
