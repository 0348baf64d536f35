/*
 * Logging contract of five methods, each taking a message string followed by any number of
 * parameters.
 */
package app.logging;

public interface Logger2 {
   void d(String greeting, Object... parameters);

   void e(String greeting, Object... parameters);

   void i(String greeting, Object... parameters);

   void v(String greeting, Object... parameters);

   void w(String greeting, Object... parameters);
}
