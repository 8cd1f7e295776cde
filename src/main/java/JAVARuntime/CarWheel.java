/*
 * Component type with no fields or behaviour of its own.
 */
package JAVARuntime;

public class CarWheel extends Component {
		
}
