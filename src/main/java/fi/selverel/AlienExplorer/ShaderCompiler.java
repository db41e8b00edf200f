/*
 * Produces a compiled libGDX ShaderProgram for one ShaderConfig, either from source files under
 * shaders/ or from GLSL generated from the config's flags and names. The constructor allocates
 * tint colours for the flags that use them and compiles at once, so a constructed instance holds a
 * program that compiled. compile first derives hasColorVarying, which both builders read to decide
 * whether colour and alpha are applied per vertex or per fragment. It then passes both sources
 * through ShaderProgramCache.applyDefines. compile is public, so it can be called again to rebuild
 * program after the config changes.
 */
package fi.selverel.AlienExplorer;

final class ShaderCompiler {
   final ShaderProgramCache owner;
   ShaderConfig config;
   /**
    * Allocated only when the config has a uniform colour or alpha; tintWithAlpha is allocated only
    * when it has both, and otherwise they stay null.
    */
   com.badlogic.gdx.graphics.Color tint;
   com.badlogic.gdx.graphics.Color tintWithAlpha;
   com.badlogic.gdx.graphics.glutils.ShaderProgram program;

   public ShaderCompiler(ShaderProgramCache o, ShaderConfig config) {
      this.owner = o;
      this.config = config;

      if (config.hasUniformColor || config.hasAlpha) {
         this.tint = new com.badlogic.gdx.graphics.Color();
      }

      if (config.hasUniformColor && config.hasAlpha) {
         this.tintWithAlpha = new com.badlogic.gdx.graphics.Color();
      }

      this.compile();
   }

   /**
    * The path is relative to shaders/, so a name n with extension .vert reads shaders/n.vert
    * through Util.getFileHandle.
    */
   private static String loadShaderSource(String path) {
      return Util.getFileHandle("shaders/" + path).readString();
   }

   private String buildVertexShader() {
      IndentWriter w = new IndentWriter();
      // Declares the position as vecN for positionSize N; for example, 3 with the default names
      // gives "attribute vec3 a_position;".
      w.append("attribute vec%d %s;\n", new Object[]{Integer.valueOf(this.config.positionSize), this.config.positionAttribute});
      if (this.config.hasColor) {
         w.append("attribute vec4 %s;\n", new Object[]{this.config.colorAttribute});
      }

      if (this.config.hasTexCoords) {
         w.append("attribute vec2 %s;\n", new Object[]{this.config.texCoordAttribute});
      }

      w.newLine();
      // hasColorVarying must already be set, which compile does before calling either builder.
      if (this.config.hasColorVarying) {
         w.append("varying vec4 %s;\n", new Object[]{this.config.colorVarying});
      }

      if (this.config.hasTexCoords) {
         w.append("varying vec2 %s;\n", new Object[]{this.config.texCoordVarying});
      }

      w.newLine();
      if (this.config.hasColorVarying && this.config.hasUniformColor) {
         w.append("uniform vec4 %s;\n", new Object[]{this.config.colorUniform});
      }

      // In generated shaders, u_alpha lives in the vertex stage only when colour goes through the
      // varying; otherwise the fragment shader declares and applies it, so alpha is applied in
      // exactly one stage.
      if (this.config.hasColorVarying && this.config.hasAlpha) {
         w.append("uniform float u_alpha;\n", new Object[0]);
      }

      if (this.config.hasWorldTrans) {
         w.append("uniform mat4 %s;\n", new Object[]{this.config.worldTransUniform});
      }

      if (this.config.hasProjection) {
         w.append("uniform mat4 %s;\n", new Object[]{this.config.projectionUniform});
      }

      if (this.config.hasScale) {
         w.append("uniform float %s;\n", new Object[]{this.config.scaleUniform});
      }

      w.newLine();
      w.append("void main()\n{\n", new Object[0]);
      w.indent(1);
      if (this.config.hasColorVarying) {
         // Branches run from most inputs to fewest, and the first match wins. For example, a_color
         // with u_alpha but no uniform colour fails the first three tests and gives v_color =
         // a_color * vec4(1.0, 1.0, 1.0, u_alpha).
         if (this.config.hasColor && this.config.hasUniformColor && this.config.hasAlpha) {
            w.append(
               "%s = %s * %s * vec4(1.0, 1.0, 1.0, u_alpha);\n",
               new Object[]{this.config.colorVarying, this.config.colorAttribute, this.config.colorUniform}
            );
         } else if (this.config.hasUniformColor && this.config.hasAlpha) {
            w.append("%s = %s * vec4(1.0, 1.0, 1.0, u_alpha);\n", new Object[]{this.config.colorVarying, this.config.colorUniform});
         } else if (this.config.hasColor && this.config.hasUniformColor) {
            w.append("%s = %s * %s;\n", new Object[]{this.config.colorVarying, this.config.colorAttribute, this.config.colorUniform});
         } else if (this.config.hasColor && this.config.hasAlpha) {
            w.append("%s = %s * vec4(1.0, 1.0, 1.0, u_alpha);\n", new Object[]{this.config.colorVarying, this.config.colorAttribute});
         } else if (!this.config.hasColor && this.config.hasUniformColor) {
            w.append("%s = %s;\n", new Object[]{this.config.colorVarying, this.config.colorUniform});
         } else if (!this.config.hasColor && this.config.hasAlpha) {
            w.append("%s = vec4(1.0, 1.0, 1.0, u_alpha);\n", new Object[]{this.config.colorVarying});
         } else if (this.config.hasColor) {
            w.append("%s = %s;\n", new Object[]{this.config.colorVarying, this.config.colorAttribute});
         }
      }

      if (this.config.hasTexCoords) {
         // Texture coordinates pass to the fragment stage unchanged.
         w.append("%s = %s;\n", new Object[]{this.config.texCoordVarying, this.config.texCoordAttribute});
      }

      IndentWriter pw = new IndentWriter();
      // A 4-component position is used as is; smaller sizes are widened with w = 1.0 (and z = 0.0
      // for 2 components), and scale touches only x and y, e.g. (2, 3, 5) with scale 2 gives
      // (4, 6, 5, 1).
      String z = this.config.positionSize == 2 ? "0.0" : this.config.positionAttribute + ".z";
      if (this.config.positionSize == 4) {
         pw.append(this.config.positionAttribute, new Object[0]);
      } else if (this.config.hasScale) {
         pw.append(
            "vec4(%s.x * %s, %s.y * %s, %s, 1.0)",
            new Object[]{
               this.config.positionAttribute,
               this.config.scaleUniform,
               this.config.positionAttribute,
               this.config.scaleUniform,
               z
            }
         );
      } else {
         pw.append(
            "vec4(%s.x, %s.y, %s, 1.0)", new Object[]{this.config.positionAttribute, this.config.positionAttribute, z}
         );
      }

      // The world transform is applied before the projection; without projection, the widened
      // position is used directly as gl_Position.
      if (this.config.hasProjection) {
         if (this.config.hasWorldTrans) {
            w.append("vec4 pos = %s * %s;\n", new Object[]{this.config.worldTransUniform, pw.toString()});
            w.append("gl_Position =  %s * pos;\n", new Object[]{this.config.projectionUniform});
         } else {
            w.append("gl_Position =  %s * %s;\n", new Object[]{this.config.projectionUniform, pw.toString()});
         }
      } else {
         w.append("gl_Position =  %s;\n", new Object[]{pw.toString()});
      }

      w.indent(-1);
      w.append("}", new Object[0]);
      return w.toString();
   }

   private String buildFragmentShader() {
      IndentWriter w = new IndentWriter();
      // GLSL ES needs a default float precision in fragment shaders, and the GL_ES guard keeps
      // that line out of desktop GLSL.
      w.append("#ifdef GL_ES\n", new Object[0]);
      w.append("precision mediump float;\n", new Object[0]);
      w.append("#endif\n", new Object[0]);
      w.newLine();
      if (this.config.hasColorVarying) {
         w.append("varying vec4 %s;\n", new Object[]{this.config.colorVarying});
      }

      if (this.config.hasTexCoords) {
         w.append("varying vec2 %s;\n", new Object[]{this.config.texCoordVarying});
         w.newLine();
         w.append("uniform sampler2D %s;\n", new Object[]{this.config.textureUniform});
      }

      if (!this.config.hasColorVarying && this.config.hasUniformColor) {
         w.append("uniform vec4 %s;\n", new Object[]{this.config.colorUniform});
      }

      if (!this.config.hasColorVarying && this.config.hasAlpha) {
         w.append("uniform float u_alpha;\n", new Object[0]);
      }

      w.newLine();
      w.append("void main()\n{\n", new Object[0]);
      w.indent(1);
      // Starts from the texel, or from opaque white when there are no texture coordinates, so that
      // the colour factors below act alone.
      if (this.config.hasTexCoords) {
         w.append("vec4 c = texture2D(%s, %s);\n", new Object[]{this.config.textureUniform, this.config.texCoordVarying});
      } else {
         w.append("vec4 c = vec4(1.0, 1.0, 1.0, 1.0);\n", new Object[0]);
      }

      // With a varying, uniform colour and alpha were already folded in per vertex; otherwise they
      // are multiplied in here.
      if (this.config.hasColorVarying) {
         w.append("c = c * %s;\n", new Object[]{this.config.colorVarying});
      } else {
         if (this.config.hasUniformColor) {
            w.append("c *= %s;\n", new Object[]{this.config.colorUniform});
         }

         if (this.config.hasAlpha) {
            // This scales all four channels, so u_alpha 0.5 turns (1, 1, 1, 1) into (0.5, 0.5,
            // 0.5, 0.5), darkening the colour as well as fading it.
            w.append("c *= u_alpha;\n", new Object[0]);
         }
      }

      w.append("gl_FragColor = c;\n", new Object[0]);
      w.indent(-1);
      w.append("}", new Object[0]);
      return w.toString();
   }

   public final void compile() {
      // The colour goes through a varying when there is a vertex colour or both a uniform colour and alpha.
      this.config.hasColorVarying = false;
      if (this.config.hasColor) {
         this.config.hasColorVarying = true;
      }

      if (this.config.hasAlpha && this.config.hasUniformColor) {
         this.config.hasColorVarying = true;
      }

      // A file name replaces generation for that stage only, so the other stage can still be
      // generated; both sources then go through applyDefines.
      String vs = this.config.vertexShaderName != null ? loadShaderSource(this.config.vertexShaderName + ".vert") : this.buildVertexShader();
      String fs = this.config.fragmentShaderName != null ? loadShaderSource(this.config.fragmentShaderName + ".frag") : this.buildFragmentShader();
      vs = ShaderProgramCache.applyDefines(vs, this.config);
      fs = ShaderProgramCache.applyDefines(fs, this.config);
      // pedantic is static, so this turns off libGDX's check for every program: setting a uniform
      // the shader lacks is then ignored instead of throwing.
      com.badlogic.gdx.graphics.glutils.ShaderProgram.pedantic = false;
      this.program = new com.badlogic.gdx.graphics.glutils.ShaderProgram(vs, fs);
      if (!this.program.isCompiled()) {
         // The message includes both sources and the compile log, so a failure shows the exact
         // GLSL that was compiled.
         throw new IllegalArgumentException("\n\nShader error " + vs + "/" + fs + " \n\n" + "log: " + this.program.getLog());
      }
   }
}
