/*
 * Holds one named extra uniform for a ShaderConfig with its value stored as text; a float goes
 * through String.valueOf, so 0.5f becomes "0.5".
 */
package fi.selverel.AlienExplorer;

public final class ShaderUniform {
   final ShaderConfig config;
   String name;
   String value;

   public ShaderUniform(ShaderConfig o, String name, float val) {
      this.config = o;
      this.name = name;
      this.value = String.valueOf(val);
   }

   public ShaderUniform(ShaderConfig o, String name, String val) {
      this.config = o;
      this.name = name;
      this.value = val;
   }
}
