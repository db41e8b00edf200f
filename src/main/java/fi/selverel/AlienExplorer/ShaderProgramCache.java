/*
 * Hands out compiled shader programs for ShaderConfig descriptions, reusing a ShaderCompiler when
 * an earlier config matches field by field. Configs that carry defines in uniforms skip the lookup
 * and are never stored, so each such request builds a new compiler. The constructor sets the
 * static shaderPrefix, which every instance shares, so the most recently constructed cache decides
 * its value.
 */
package fi.selverel.AlienExplorer;

import com.badlogic.gdx.utils.Array;

public final class ShaderProgramCache {
	private Array compiled;
	public static String shaderPrefix;
	
	public ShaderProgramCache(String targetPrefix) {
		shaderPrefix = targetPrefix;
		compiled = new Array();
	}
	
	// prepends a #define line to the source for each define of the config
	static String applyDefines(String source, ShaderConfig properties) {
		if (properties.uniforms != null) {
			for (ShaderUniform define : (Iterable<ShaderUniform>) properties.uniforms) {
				String line = "#define " + define.name + " " + define.value;
				// Each line goes in front of the text built so far, so the defines end up in
				// reverse order: defines A then B put the B line first.
				source = line + "\n" + source;
			}
		}
		return source;
	}
	
	public final com.badlogic.gdx.graphics.glutils.ShaderProgram getShader(ShaderConfig properties) {
		return getShader(properties, false);
	}
	
	/**
	 * forceRecompile disposes the cached program and compiles again into the same compiler. It has
	 * no effect when a new compiler is created.
	 */
	public final com.badlogic.gdx.graphics.glutils.ShaderProgram getShader(ShaderConfig properties, boolean forceRecompile) {
		ShaderCompiler result = null;
		if (properties.uniforms == null) {
			for (ShaderCompiler pp : (Iterable<ShaderCompiler>) compiled) {
				ShaderConfig p = pp.config;
				// A match needs every attribute, varying and uniform name and every flag to agree.
				// Shader names go through ShaderConfig.equalStrings; the other names use equals on
				// the cached config's strings.
				boolean is = true;
				is = is && p.positionSize == properties.positionSize;
				is = is && p.hasTexCoords == properties.hasTexCoords;
				is = is && p.hasColor == properties.hasColor;
				
				is = is && p.positionAttribute.equals(properties.positionAttribute);
				is = is && p.colorAttribute.equals(properties.colorAttribute);
				is = is && p.texCoordAttribute.equals(properties.texCoordAttribute);
				is = is && p.colorVarying.equals(properties.colorVarying);
				is = is && p.texCoordVarying.equals(properties.texCoordVarying);
				
				is = is && p.textureUniform.equals(properties.textureUniform);
				is = is && p.colorUniform.equals(properties.colorUniform);
				is = is && p.hasUniformColor == properties.hasUniformColor;
				is = is && p.hasAlpha == properties.hasAlpha;
				
				is = is && p.hasProjection == properties.hasProjection;
				is = is && p.hasWorldTrans == properties.hasWorldTrans;
				is = is && p.hasScale == properties.hasScale;
				is = is && p.hasSpare == properties.hasSpare;
				is = is && p.projectionUniform.equals(properties.projectionUniform);
				is = is && p.worldTransUniform.equals(properties.worldTransUniform);
				
				is = is && ShaderConfig.equalStrings(p.vertexShaderName, properties.vertexShaderName);
				is = is && ShaderConfig.equalStrings(p.fragmentShaderName, properties.fragmentShaderName);
				if (is) {
					result = pp;
					break;
				}
			}
		}
		if (result != null) {
			if (forceRecompile) {
				if (result.program != null) result.program.dispose();
				result.compile();
			}
		}
		else {
			// Configs with defines are built fresh and kept out of the list, because the
			// comparison above does not look at the defines.
			result = new ShaderCompiler(this, properties);
			if (properties.uniforms == null) compiled.add(result);
		}
		return result.program;
	}
}
