import com.ws.wbem.apps.common.EmbeddedMOFCompiler;
import com.ws.wbem.apps.common.WSICommandLine;

import javax.cim.CIMClass;
import javax.cim.CIMInstance;
import javax.cim.CIMObjectPath;
import javax.cim.CIMQualifierType;

/**
 * Compiles a MOF file against a repository folder and prints each qualifier type, class and
 * instance the compiler hands on. Run from the project folder after mvn -B package:
 * java -cp target/wbem-utilities-1.0.0.jar example/MofCompile.java [-h] [-v] [-d value] repository mof
 */
public class MofCompile {

	public static void main(String[] args) throws Exception {
		WSICommandLine cmdline = new WSICommandLine("MofCompile");
		cmdline.setOptions(new String[] { "h", "v", "d" });
		cmdline.setCommands(new String[] { "repository", "mof" });
		cmdline.parse(args);

		EmbeddedMOFCompiler compiler = new EmbeddedMOFCompiler() {
			public void onSetQualifierType(CIMQualifierType<?> qualifierType) {
				System.out.println("qualifier " + qualifierType.getName());
			}

			public void onCreateClass(CIMClass cimClass) {
				System.out.println("class " + cimClass.getName() + " : " + cimClass.getSuperClassName());
			}

			public CIMObjectPath onCreateInstance(CIMInstance instance) {
				System.out.println("instance " + instance.getObjectPath());
				return super.onCreateInstance(instance);
			}
		};
		cmdline.initClientSettings(compiler.standalone(cmdline.getCommandValue(0)));
		compiler.parseMOF(new String[] { cmdline.getCommandValue(1) });
	}
}
