/*
 * Builds a batch of quads in a float array and draws it through a libGDX Mesh whose index buffer
 * holds two triangles per quad. Callers add quads, which return an id, and then set colour, alpha
 * or UVs by that id. Every change marks the batch dirty, and the next draw call flushes the array
 * to the mesh before rendering. With autoFlush the flush also empties the batch, so quads must be
 * added again before each draw; otherwise the contents stay until reset. Each vertex holds its
 * position, then an optional RGBA colour, then two texture coordinates.
 */
package fi.selverel.AlienExplorer;

import com.badlogic.gdx.math.Matrix4;

import java.nio.Buffer;

public final class QuadBatch {
    /**
     * When true, every draw re-uploads the array and then empties the batch.
     */
    boolean autoFlush;
    
    public com.badlogic.gdx.graphics.glutils.ShaderProgram shader;
    
    /**
     * Starts as the shared view matrix. Each draw copies it into transformMatrix and adds the
     * offset, so transformMatrix serves only as scratch space.
     */
    public Matrix4 projectionMatrix;
    public Matrix4 transformMatrix;
    com.badlogic.gdx.graphics.Mesh mesh;
    private int maxQuads;
    private int maxVertices;
    private int maxIndices;
    boolean hasColor;
    /**
     * vertexStride is the number of floats per vertex; quadStride is the number per quad.
     */
    int vertexStride;
    int quadStride;
    float[] vertices;
    /**
     * Float index where the next added quad starts; quadCount is how many quads are stored.
     */
    int vertexCursor;
    int quadCount;
    /**
     * Set by every change to the array; draw uploads only while this flag or autoFlush is set.
     */
    boolean dirty;
    /**
     * True when the last flush uploaded at least one quad; drawCount is the number of indices it
     * renders.
     */
    boolean canRender;
    int drawCount;
    /**
     * Floats of position per vertex, so the colour, or the texture coordinates when there is no
     * colour, start at this offset.
     */
    int positionOffset = 2;
    /**
     * Matrix uniform used by drawWithShader, drawWithShaderRotated and drawSimple; draw,
     * drawRotated and drawTinted always use u_Matrix.
     */
    public String matrixUniformName = "u_Matrix";
    int attribCount;

    /**
     * Position-only batch with two floats per vertex that keeps the given shader; usage flag 1 is
     * libGDX's position attribute.
     */
    public QuadBatch(int i, com.badlogic.gdx.graphics.glutils.ShaderProgram shaderprogram) {
        maxQuads = i;
        autoFlush = false;
        shader = shaderprogram;
        maxVertices = i * 4;
        maxIndices = i * 6;
        hasColor = false;
        projectionMatrix = RenderManager.viewMatrix;
        transformMatrix = new Matrix4();
        mesh = new com.badlogic.gdx.graphics.Mesh(true, maxVertices,
                maxIndices, new com.badlogic.gdx.graphics.VertexAttribute(
                        1, 2, "a_position"));
        vertexStride = 2;
        quadStride = vertexStride * 4;
        vertices = new float[quadStride * i];
        fillIndices(maxIndices);
        vertexCursor = 0;
        quadCount = 0;
        dirty = true;
        canRender = false;
    }
    
    public QuadBatch(int count, boolean hasExtraVertexData,
            boolean isStatic, boolean hasColor) {
        this(count, hasExtraVertexData, isStatic, hasColor, 2);
    }
    
    /**
     * Usage flags 1, 2 and 16 are libGDX's position, unpacked colour and texture-coordinate
     * attributes, giving each vertex a position, an optional RGBA colour and then a UV pair.
     * updateAttributes picks the shader.
     */
    public QuadBatch(int i, boolean extraVersion, boolean isStatic,
            boolean flag1, int positionSize) {
        maxQuads = i;
        autoFlush = extraVersion;
        hasColor = flag1;
        positionOffset = positionSize;
        maxVertices = i * 4;
        maxIndices = i * 6;
        projectionMatrix = RenderManager.viewMatrix;
        transformMatrix = new Matrix4();
        if (flag1)
            mesh = new com.badlogic.gdx.graphics.Mesh(isStatic,
                    maxVertices, maxIndices,
                    new com.badlogic.gdx.graphics.VertexAttribute(
                            1, positionSize, "a_position"),
                    new com.badlogic.gdx.graphics.VertexAttribute(
                            2, 4, "a_color"),
                    new com.badlogic.gdx.graphics.VertexAttribute(
                            16, 2, "a_texCoord0"));
        else
            mesh = new com.badlogic.gdx.graphics.Mesh(isStatic,
                    maxVertices, maxIndices,
                    new com.badlogic.gdx.graphics.VertexAttribute(
                            1, positionSize, "a_position"),
                    new com.badlogic.gdx.graphics.VertexAttribute(
                            16, 2, "a_texCoord0"));
        updateAttributes();
        // Example: positionSize 2 with colour gives 2 + 4 + 2 = 8 floats per vertex and 32 per
        // quad; without colour it is 4 and 16.
        vertexStride = positionSize + (hasColor ? 4 : 0) + 2;
        quadStride = vertexStride * 4;
        vertices = new float[quadStride * i];
        fillIndices(maxIndices);
        vertexCursor = 0;
        quadCount = 0;
        dirty = true;
        canRender = false;
    }

    // Two triangles per quad: (0,1,2) and (2,3,0).
    private void fillIndices(int indexCount) {
        // Fills every index the mesh can hold, so flush only has to move the buffer's limit. Quad
        // 2, for example, uses vertices 8, 9, 10, 10, 11, 8.
        int cursor = 0;
        int count = 0;
        int vertexOffset = 0;
        short[] buffer = new short[indexCount];
        while (cursor < indexCount) {
            buffer[cursor] = (short) vertexOffset;
            buffer[cursor + 1] = (short) (vertexOffset + 1);
            buffer[cursor + 2] = (short) (vertexOffset + 2);
            buffer[cursor + 3] = (short) (vertexOffset + 2);
            buffer[cursor + 4] = (short) (vertexOffset + 3);
            buffer[cursor + 5] = (short) vertexOffset;
            cursor += 6;
            count++;
            vertexOffset = count * 4;
            vertexOffset = (short) vertexOffset;
        }
        mesh.setIndices(buffer);
    }

    /**
     * Writes only the positions of the four corners, in the order top-left, bottom-left,
     * bottom-right, top-right, with y falling by h. Example: (10, 20, 5, 3) gives (10,20),
     * (10,17), (15,17), (15,20). The caller must keep the quad count under the capacity given to
     * the constructor.
     */
    public final int addQuad(float px, float py, float w, float h) {
        int stride = vertexStride;
        float[] verts = vertices;
        int id = quadCount;
        int cursor = vertexCursor;
        verts[cursor] = px;
        verts[cursor + 1] = py;
        verts[cursor + stride] = px;
        verts[cursor + stride + 1] = py - h;
        verts[cursor + stride * 2] = px + w;
        verts[cursor + stride * 2 + 1] = py - h;
        verts[cursor + stride * 3] = px + w;
        verts[cursor + stride * 3 + 1] = py;
        vertexCursor += stride * 4;
        quadCount++;
        dirty = true;
        return id;
    }

    /**
     * Writes three floats per vertex at offsets 0 to 2, for the four corners in the given order;
     * the fourth corner's third float is fixed at 1.
     */
    public final int addVertexQuad(float x1, float y1, float u1, float x2, float y2, float u2, 
            float x3, float y3, float u3, float x4, float y4) {
        int stride = vertexStride;
        float[] verts = vertices;
        int id = quadCount;
        int cursor = vertexCursor;
        verts[cursor] = x1;
        verts[cursor + 1] = y1;
        verts[cursor + 2] = u1;
        verts[cursor + stride] = x2;
        verts[cursor + stride + 1] = y2;
        verts[cursor + stride + 2] = u2;
        verts[cursor + stride * 2] = x3;
        verts[cursor + stride * 2 + 1] = y3;
        verts[cursor + stride * 2 + 2] = u3;
        verts[cursor + stride * 3] = x4;
        verts[cursor + stride * 3 + 1] = y4;
        verts[cursor + stride * 3 + 2] = 1.0f;
        vertexCursor += stride * 4;
        quadCount++;
        dirty = true;
        return id;
    }

    /**
     * Colour batches use the alpha shader and all others the solid one; the constructor that takes
     * a shader does not call this.
     */
    public final void updateAttributes() {
        if (hasColor) {
            shader = RenderManager.shaderAlpha;
            return;
        }
        shader = RenderManager.shaderSolid;
    }

    /**
     * Flushes if needed, then binds the batch's own shader with the projection translated by the
     * offset. It samples texture unit 0, renders drawCount indices and then unbinds the program.
     * Nothing is drawn if the last flush held no quads.
     */
    public final void draw(float offsetX, float offsetY) {
        if (dirty || autoFlush)
            flush(autoFlush);
        if (canRender) {
            com.badlogic.gdx.graphics.Mesh meshRef = mesh;
            com.badlogic.gdx.graphics.glutils.ShaderProgram shaderProgram = shader;
            Matrix4 m4 = transformMatrix;
            m4.set(projectionMatrix);
            m4.translate(offsetX, offsetY, 0.0f);
            shaderProgram.bind();
            shaderProgram.setUniformMatrix("u_Matrix", m4);
            shaderProgram.setUniformi("u_texture", 0);
            meshRef.render(shaderProgram, com.badlogic.gdx.graphics.GL20.GL_TRIANGLES, 0, drawCount);
            com.badlogic.gdx.Gdx.gl.glUseProgram(0);
        }
    }

    /**
     * Like draw, but also scales x, y and z uniformly by the third argument after the translation.
     */
    public final void drawRotated(float offsetX, float offsetY, float angle) {
        if (dirty || autoFlush)
            flush(autoFlush);
        if (canRender) {
            com.badlogic.gdx.graphics.Mesh meshRef = mesh;
            com.badlogic.gdx.graphics.glutils.ShaderProgram shaderProgram = shader;
            Matrix4 m4 = transformMatrix;
            m4.set(projectionMatrix);
            m4.translate(offsetX, offsetY, 0.0f);
            m4.scl(angle);
            shaderProgram.bind();
            shaderProgram.setUniformMatrix("u_Matrix", m4);
            shaderProgram.setUniformi("u_texture", 0);
            meshRef.render(shaderProgram, com.badlogic.gdx.graphics.GL20.GL_TRIANGLES, 0, drawCount);
            com.badlogic.gdx.Gdx.gl.glUseProgram(0);
        }
    }

    /**
     * Like draw, but also passes the tint as the u_color uniform.
     */
    public final void drawTinted(float offsetX, float offsetY, com.badlogic.gdx.graphics.Color tintColor) {
        if (dirty || autoFlush)
            flush(autoFlush);
        if (canRender) {
            com.badlogic.gdx.graphics.Mesh meshRef = mesh;
            com.badlogic.gdx.graphics.glutils.ShaderProgram shaderProgram = shader;
            Matrix4 m4 = transformMatrix;
            m4.set(projectionMatrix);
            m4.translate(offsetX, offsetY, 0.0f);
            shaderProgram.bind();
            shaderProgram.setUniformMatrix("u_Matrix", m4);
            shaderProgram.setUniformf("u_color", tintColor);
            shaderProgram.setUniformi("u_texture", 0);
            meshRef.render(shaderProgram, com.badlogic.gdx.graphics.GL20.GL_TRIANGLES, 0, drawCount);
            com.badlogic.gdx.Gdx.gl.glUseProgram(0);
        }
    }

    /**
     * Writes white with alpha a into the colour slot of all four vertices; it writes at
     * positionOffset, so it is meaningful only for batches built with colour.
     */
    public final void setQuadAlpha(int id, float a) {
        int stride = vertexStride;
        float[] verts = vertices;
        int cursor = quadStride * id + positionOffset;
        verts[cursor] = 1.0f;
        verts[cursor + 1] = 1.0f;
        verts[cursor + 2] = 1.0f;
        verts[cursor + 3] = a;
        verts[cursor + stride] = 1.0f;
        verts[cursor + stride + 1] = 1.0f;
        verts[cursor + stride + 2] = 1.0f;
        verts[cursor + stride + 3] = a;
        verts[cursor + stride * 2] = 1.0f;
        verts[cursor + stride * 2 + 1] = 1.0f;
        verts[cursor + stride * 2 + 2] = 1.0f;
        verts[cursor + stride * 2 + 3] = a;
        verts[cursor + stride * 3] = 1.0f;
        verts[cursor + stride * 3 + 1] = 1.0f;
        verts[cursor + stride * 3 + 2] = 1.0f;
        verts[cursor + stride * 3 + 3] = a;
        dirty = true;
    }

    /**
     * Moves a quad using the same corner order as addQuad. An id at or past the end grows the
     * batch to id + 1 quads, which counts any skipped slots.
     */
    public final void setQuadRect(int id, float px, float py, float w, float h) {
        int stride = vertexStride;
        float[] verts = vertices;
        int cursor = quadStride * id;
        verts[cursor] = px;
        verts[cursor + 1] = py;
        verts[cursor + stride] = px;
        verts[cursor + stride + 1] = py - h;
        verts[cursor + stride * 2] = px + w;
        verts[cursor + stride * 2 + 1] = py - h;
        verts[cursor + stride * 3] = px + w;
        verts[cursor + stride * 3 + 1] = py;
        if (cursor + stride * 4 > vertexCursor) {
            vertexCursor = cursor + stride * 4;
            quadCount = id + 1;
        }
        dirty = true;
    }

    /**
     * Uses the same layout as setQuadAlpha, writing the full colour to all four vertices.
     */
    public final void setQuadColor(int id, com.badlogic.gdx.graphics.Color color) {
        int stride = vertexStride;
        float[] verts = vertices;
        int cursor = quadStride * id + positionOffset;
        verts[cursor] = color.r;
        verts[cursor + 1] = color.g;
        verts[cursor + 2] = color.b;
        verts[cursor + 3] = color.a;
        verts[cursor + stride] = color.r;
        verts[cursor + stride + 1] = color.g;
        verts[cursor + stride + 2] = color.b;
        verts[cursor + stride + 3] = color.a;
        verts[cursor + stride * 2] = color.r;
        verts[cursor + stride * 2 + 1] = color.g;
        verts[cursor + stride * 2 + 2] = color.b;
        verts[cursor + stride * 2 + 3] = color.a;
        verts[cursor + stride * 3] = color.r;
        verts[cursor + stride * 3 + 1] = color.g;
        verts[cursor + stride * 3 + 2] = color.b;
        verts[cursor + stride * 3 + 3] = color.a;
        dirty = true;
    }

    public final void setQuadUV(int id, UvRect uv, byte drawFlags) {
        int stride = vertexStride;
        float[] verts = vertices;
        // The UV slot comes after the position and, when present, the four colour floats.
        int cursor = quadStride * id;
        if (hasColor)
            cursor += positionOffset + 4;
        else
            cursor += positionOffset;
        // Cases 0 and 5 map the region straight. Case 1 reverses both axes (a half turn). Cases 2
        // and 4 swap the axes, so the quad's left edge samples along the region's top edge. Case 3
        // swaps and reverses them. Any other value leaves the UVs as they are but still marks the
        // batch dirty.
        switch (drawFlags) {
        case 0:
        case 5:
            verts[cursor] = uv.left;
            verts[cursor + 1] = uv.top;
            verts[cursor + stride] = uv.left;
            verts[cursor + stride + 1] = uv.bottom;
            verts[cursor + stride * 2] = uv.right;
            verts[cursor + stride * 2 + 1] = uv.bottom;
            verts[cursor + stride * 3] = uv.right;
            verts[cursor + stride * 3 + 1] = uv.top;
            break;

        case 1:
            verts[cursor] = uv.right;
            verts[cursor + 1] = uv.bottom;
            verts[cursor + stride] = uv.right;
            verts[cursor + stride + 1] = uv.top;
            verts[cursor + stride * 2] = uv.left;
            verts[cursor + stride * 2 + 1] = uv.top;
            verts[cursor + stride * 3] = uv.left;
            verts[cursor + stride * 3 + 1] = uv.bottom;
            break;

        case 2:
        case 4:
            verts[cursor] = uv.left;
            verts[cursor + 1] = uv.top;
            verts[cursor + stride] = uv.right;
            verts[cursor + stride + 1] = uv.top;
            verts[cursor + stride * 2] = uv.right;
            verts[cursor + stride * 2 + 1] = uv.bottom;
            verts[cursor + stride * 3] = uv.left;
            verts[cursor + stride * 3 + 1] = uv.bottom;
            break;

        case 3:
            verts[cursor] = uv.right;
            verts[cursor + 1] = uv.bottom;
            verts[cursor + stride] = uv.left;
            verts[cursor + stride + 1] = uv.bottom;
            verts[cursor + stride * 2] = uv.left;
            verts[cursor + stride * 2 + 1] = uv.top;
            verts[cursor + stride * 3] = uv.right;
            verts[cursor + stride * 3 + 1] = uv.top;
            break;
        }
        dirty = true;
    }

    /**
     * Draws with a shader supplied by the caller, which this method neither binds nor unbinds, so
     * the caller must already have it in use; the matrix goes to matrixUniformName.
     */
    public final void drawWithShader(com.badlogic.gdx.graphics.glutils.ShaderProgram shaderProgram, float offsetX, float offsetY) {
        if (dirty || autoFlush)
            flush(autoFlush);
        if (canRender) {
            Matrix4 m4 = transformMatrix;
            m4.set(projectionMatrix);
            m4.translate(offsetX, offsetY, 0.0f);
            shaderProgram.setUniformMatrix(matrixUniformName, m4);
            shaderProgram.setUniformi("u_texture", 0);
            mesh.render(shaderProgram, com.badlogic.gdx.graphics.GL20.GL_TRIANGLES, 0, drawCount);
        }
    }

    /**
     * Like drawWithShader, plus the uniform scale that drawRotated applies.
     */
    public final void drawWithShaderRotated(com.badlogic.gdx.graphics.glutils.ShaderProgram shaderProgram, float offsetX, float offsetY, float angle) {
        if (dirty || autoFlush)
            flush(autoFlush);
        if (canRender) {
            com.badlogic.gdx.graphics.Mesh meshRef = mesh;
            Matrix4 m4 = transformMatrix;
            m4.set(projectionMatrix);
            m4.translate(offsetX, offsetY, 0.0f);
            m4.scl(angle);
            shaderProgram.setUniformMatrix(matrixUniformName, m4);
            shaderProgram.setUniformi("u_texture", 0);
            meshRef.render(shaderProgram, com.badlogic.gdx.graphics.GL20.GL_TRIANGLES, 0, drawCount);
        }
    }

    /**
     * Uploads the first vertexCursor floats and limits the prepared index buffer to six indices
     * per quad. Example: 3 coloured quads upload 96 floats and render 18 indices. When full is
     * set, the batch is emptied afterwards while the mesh keeps the data for this draw.
     */
    public final void flush(boolean full) {
        com.badlogic.gdx.graphics.Mesh meshRef = mesh;
        drawCount = quadCount * 6;
        meshRef.setVertices(vertices, 0, vertexCursor);
        ((Buffer) meshRef.getIndicesBuffer()).position(0);
        ((Buffer) meshRef.getIndicesBuffer()).limit(drawCount);
        if (drawCount > 0)
            canRender = true;
        else
            canRender = false;
        if (full) {
            vertexCursor = 0;
            quadCount = 0;
        }
        dirty = false;
    }

	/**
	 * Takes absolute edges rather than sizes: the corners are (x,y1), (x,y2), (w,y2), (w,y1), in
	 * addQuad's order.
	 */
	public final int addFlippedQuad(float x, float y1, float w, float y2) {
        int stride = vertexStride;
        float[] verts = vertices;
        int id = quadCount;
        int cursor = vertexCursor;
        verts[cursor] = x;
        verts[cursor + 1] = y1;
        verts[cursor + stride] = x;
        verts[cursor + stride + 1] = y2;
        verts[cursor + stride * 2] = w;
        verts[cursor + stride * 2 + 1] = y2;
        verts[cursor + stride * 3] = w;
        verts[cursor + stride * 3 + 1] = y1;
        vertexCursor += stride * 4;
        quadCount++;
        dirty = true;
        return id;
    }

    /**
     * Uses the batch's own shader without binding it or setting the texture uniform, so the caller
     * must have it bound.
     */
    public final void drawSimple(float offsetX, float offsetY) {
        if (dirty || autoFlush)
            flush(autoFlush);
        if (canRender) {
            Matrix4 m4 = transformMatrix;
            m4.set(projectionMatrix);
            m4.translate(offsetX, offsetY, 0.0f);
            shader.setUniformMatrix(matrixUniformName, m4);
            mesh.render(shader, com.badlogic.gdx.graphics.GL20.GL_TRIANGLES, 0, drawCount);
        }
    }
    
    /**
     * Empties the batch; the next draw uploads nothing and renders nothing until quads are added
     * again.
     */
    public final void reset() {
        vertexCursor = 0;
        quadCount = 0;
        dirty = true;
    }
    
    /**
     * Releases the mesh and the vertex array; call it once, after the last draw.
     */
    public final void dispose() {
        mesh.dispose();
        mesh = null;
        vertices = null;
    }
}
