/*
 * Holds the switches and GLSL identifiers that ShaderCompiler reads to generate or load a shader,
 * plus optional extra uniforms. Every constructor starts from resetDefaults: position size 3,
 * texture coordinates and projection on, the other flags off, and names such as a_position and
 * u_texture. The two-name form names .vert and .frag files to load instead of generating code. The
 * four-flag form chooses texture, vertex colour, uniform colour and alpha. ShaderCompiler.compile
 * derives and overwrites hasColorVarying, so any value set on it beforehand is lost.
 */
package fi.selverel.AlienExplorer;

import com.badlogic.gdx.utils.Array;

public final class ShaderConfig {
   String vertexShaderName = null;
   String fragmentShaderName = null;
   int positionSize;
   boolean hasTexCoords;
   boolean hasColor;
   boolean hasUniformColor;
   boolean hasAlpha;
   boolean hasProjection;
   boolean hasWorldTrans;
   boolean hasSpare;
   boolean hasScale;
   String positionAttribute;
   String colorAttribute;
   String texCoordAttribute;
   String projectionUniform;
   String worldTransUniform;
   String colorVarying;
   String texCoordVarying;
   String colorUniform;
   String textureUniform;
   String scaleUniform;
   /**
    * Null until the first setFloat or setString; each call appends, so setting the same name twice
    * adds a second entry instead of replacing the first.
    */
   public Array uniforms = null;
   boolean hasColorVarying;

   public ShaderConfig() {
      this.resetDefaults();
   }

   public ShaderConfig(String vertexShader, String fragmentShader) {
      this.resetDefaults();
      this.vertexShaderName = vertexShader;
      this.fragmentShaderName = fragmentShader;
   }

   public ShaderConfig(boolean texCoords, boolean color, boolean uniformColor, boolean alpha) {
      this.resetDefaults();
      this.positionSize = 3;
      this.hasTexCoords = texCoords;
      this.hasColor = color;
      this.hasUniformColor = uniformColor;
      this.hasAlpha = alpha;
   }

   private void resetDefaults() {
      this.positionSize = 3;
      this.hasTexCoords = true;
      this.hasColor = false;
      this.hasUniformColor = false;
      this.hasAlpha = false;
      this.hasProjection = true;
      this.hasWorldTrans = false;
      this.hasSpare = false;
      this.hasScale = false;
      this.vertexShaderName = null;
      this.fragmentShaderName = null;
      this.positionAttribute = "a_position";
      this.colorAttribute = "a_color";
      this.colorVarying = "v_color";
      this.textureUniform = "u_texture";
      this.texCoordAttribute = "a_texCoord0";
      this.texCoordVarying = "v_texCoords";
      this.colorUniform = "u_color";
      this.scaleUniform = "u_scale";
      // Taken from ShaderProgramCache.shaderPrefix rather than a literal, so the projection
      // uniform's name follows that field.
      this.projectionUniform = ShaderProgramCache.shaderPrefix;
      this.worldTransUniform = "u_worldTrans";
   }

   private void addUniform(ShaderUniform uniform) {
      if (this.uniforms == null) {
         this.uniforms = new Array();
      }

      this.uniforms.add(uniform);
   }

   /**
    * Null-safe equality: two nulls are equal, a null and a non-null are not, and otherwise
    * String.equals decides. For example, (null, "a") gives false and ("a", "a") gives true.
    */
   static boolean equalStrings(String obj1, String obj2) {
      boolean result = true;
      if (obj1 != null || obj2 != null) {
         if (obj1 == null && obj2 != null) {
            result = false;
         } else if (obj2 == null && obj1 != null) {
            result = false;
         } else if (!obj1.equals(obj2)) {
            result = false;
         }
      }

      return result;
   }

   public final void setFloat(String name, float value) {
      this.addUniform(new ShaderUniform(this, name, value));
   }

   public final void setString(String name, String value) {
      this.addUniform(new ShaderUniform(this, name, value));
   }

   @Override
   public final String toString() {
      // Reports only six flags under GLSL-style labels; position size, scale, file names and extra
      // uniforms are left out.
      String outp = "a_coord: " + this.hasTexCoords + "  ";
      outp = outp + "a_color: " + this.hasColor + "  ";
      outp = outp + "u_color: " + this.hasUniformColor + "  ";
      outp = outp + "u_alpha: " + this.hasAlpha + "  ";
      outp = outp + "u_projtrans: " + this.hasProjection + "  ";
      outp = outp + "u_worldtrans: " + this.hasWorldTrans + "  ";
      return outp;
   }
}
