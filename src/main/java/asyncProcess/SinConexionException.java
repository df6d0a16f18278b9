/*
 * A checked exception whose only constructor sets the fixed message "Sin conexion.".
 */
package asyncProcess;

public class SinConexionException extends Exception {
        public SinConexionException(){
                super("Sin conexion.");
        }
}
