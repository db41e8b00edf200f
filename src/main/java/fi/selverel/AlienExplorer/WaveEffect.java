/*
 * Draws a frame buffer's texture through one of three RenderManager warp shaders, driven by up to
 * 20 wave particles. When GameSettings.waveEffectsEnabled is set, the constructor allocates the
 * particles and their uniform arrays and builds a 41 by 41 vertex grid spanning -1 to 1. update
 * ages live particles and turns their world positions into -1..1 screen coordinates. setMode
 * starts a timed phase, which render advances by delta. render chooses the shader from addRoom and
 * waveEnabled, uploads the uniforms and draws the grid.
 */
package fi.selverel.AlienExplorer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;

public final class WaveEffect {
    private com.badlogic.gdx.math.Vector3 scratch;

    Camera camera;

    com.badlogic.gdx.graphics.glutils.FrameBuffer frameBuffer;
    com.badlogic.gdx.graphics.Mesh mesh;

    /**
     * Parallel per-particle data: particle j owns timers[j], strengths[j], positions[2j] and
     * positions[2j+1]. The 20 entries match the uniform counts uploaded in render.
     */
    public Array particles;
    /**
     * Number of particles with life above 0. update does nothing while it is 0, and it drops by
     * one each time a particle's life runs out.
     */
    public int activeCount;
    public float[] positions;
    public float[] timers;
    public float[] strengths;

    /**
     * 0, PHASE_IN, PHASE_OUT or PHASE_DONE. render moves PHASE_IN to PHASE_DONE, and PHASE_OUT to
     * 0, once elapsed reaches its bound.
     */
    int mode;
    private float duration;
    private float elapsed;

    private float bufferWidth;
    private float bufferHeight;

    boolean waveEnabled = false;
    boolean enabled = false;

    private com.badlogic.gdx.graphics.OrthographicCamera offscreen;

    public WaveEffect(final Camera camera) {
        this.camera = camera;

        // These screen-sized values size the offscreen camera. When wave effects are on, init then
        // replaces both with 2.0.
        bufferWidth = RenderManager.getScreenWidth();
        bufferHeight = RenderManager.getScreenHeight();

        mode = 0;

        if (GameSettings.waveEffectsEnabled) {
            offscreen = new com.badlogic.gdx.graphics.OrthographicCamera(bufferWidth, bufferHeight);
            offscreen.zoom = 1.0f;
            offscreen.update();

            particles = new Array(false, 20);

            activeCount = 0;

            // Two floats per particle, x then y, for 20 particles. Every slot starts with timer 1
            // and strength 1.
            positions = new float[(int) (2 * 20)];
            timers = new float[(int) (20)];
            strengths = new float[(int) (20)];
            for (int i = 0; i < 20; i++) {
                particles.add(new WaveParticle(this));
                timers[i] = 1;
                strengths[i] = 1;
            }

            scratch = new com.badlogic.gdx.math.Vector3();

            init();
        }
    }

    private void init() {
        if (GameSettings.waveEffectsEnabled) {
            bufferWidth = 2.0f;
            bufferHeight = 2.0f;
            // A 41 by 41 grid gives 1681 vertices, 1600 quads and 9600 indices, and 1681 fits in a
            // short index. Each vertex is 4 floats: x, y position, then u, v texture coordinate.
            final int rows = 41, cols = 41;
            final int vertexCount = rows * cols;
            final int quadCount = (rows - 1) * (cols - 1);
            final int indexCount = quadCount * 6;

            final float[] vertices = new float[vertexCount * 4];
            final short[] indices = new short[indexCount];

            int idx = 0;
            for (int y = 0; y < rows; y++) {
                for (int x = 0; x < cols; x++) {
                    float sx = (float) x;
                    float sy = (float) y;
                    // With a step of 0.05, position runs from -1 at index 0 to 1 at index 40, and
                    // the texture coordinate runs from 0 to 1. For example, x = 20 gives position
                    // about 0 and u = 0.5.
                    vertices[idx + 0] = (sx * 0.05f) - 1.0f;
                    vertices[idx + 1] = (sy * 0.05f) - 1.0f;
                    vertices[idx + 2] = (sx * 0.05f) / 2.0f;
                    vertices[idx + 3] = (sy * 0.05f) / 2.0f;
                    idx += 4;
                }
            }

            idx = 0;
            short baseA, baseB, baseC, baseD;
            // Quad A = (i, j), B = (i+1, j), C = (i, j+1), D = (i+1, j+1) becomes triangles A, C,
            // B and B, D, C, which share the B-C diagonal and have the same winding.
            for (int i = 0; i < cols - 1; i++) {
                for (int j = 0; j < rows - 1; j++) {
                    baseA = (short) (j * cols + i);
                    baseB = (short) (j * cols + i + 1);
                    baseC = (short) ((j + 1) * cols + i);
                    baseD = (short) ((j + 1) * cols + i + 1);

                    indices[idx + 0] = baseA;
                    indices[idx + 1] = baseC;
                    indices[idx + 2] = baseB;
                    indices[idx + 3] = baseB;
                    indices[idx + 4] = baseD;
                    indices[idx + 5] = baseC;

                    idx += 6;
                }
            }

            // attribute usages: 1 = position, 16 = texture coordinates
            mesh = new com.badlogic.gdx.graphics.Mesh(true, vertexCount, indices.length,
                    new com.badlogic.gdx.graphics.VertexAttribute(1, 2, p_position),
                    new com.badlogic.gdx.graphics.VertexAttribute(16, 2,
                            a_texCoord0));
            mesh.setVertices(vertices);
            mesh.setIndices(indices);

            // Stores whatever RenderManager.frameBufferA holds at this moment; a later
            // reassignment there is not seen through this field.
            frameBuffer = RenderManager.frameBufferA;
        }
    }

    public final void update(final float delta) {
        if (GameSettings.waveEffectsEnabled && activeCount > 0) {

            final int max = particles.size;
            for (int j = 0; j < max; ++j) {
                final WaveParticle particle = (WaveParticle) particles.get(j);

                // Only live particles are aged. A particle at life 0 is skipped until something
                // else sets its life.
                if (particle.life > 0) {
                    particle.life -= delta;

                    // An expired slot is parked with timer 1 and strength 0; it is still uploaded
                    // in render, with strength 0.
                    if (particle.life <= 0) {
                        particle.life = 0.0f;
                        --activeCount;
                        timers[j] = 1.0f;
                        strengths[j] = 0.0f;
                    } else {
                        // Under PHASE_IN the timer falls from 1 to 0 as life runs out; under any
                        // other phase it rises. For example, life 0.5 of maxLife 2 gives 0.25
                        // under PHASE_IN and 0.75 otherwise.
                        if (particle.phase == WaveEffect.PHASE_IN) {
                            timers[j] = particle.life / particle.maxLife;
                        } else {
                            timers[j] = 1.0f - particle.life / particle.maxLife;
                        }

                        // Maps world x to -1..1 across the visible width screenWidth / scaleX: x =
                        // camera.getX() gives -1, and x = camera.getX() + screenWidth / scaleX
                        // gives 1. y uses the same mapping and is then negated.
                        positions[j * 2 + 0] = (((particle.position.x - camera.getX()) / (RenderManager.screenWidth / camera.scaleX)) * 2.0f) - 1.0f;
                        positions[j * 2 + 1] = -((((particle.position.y - camera.getY()) / (RenderManager.screenHeight / camera.scaleY)) * 2.0f) - 1.0f);
                    }
                }
            }
        }
    }

    static final public int PHASE_IN = 1;
    static final public int PHASE_OUT = 2;
    static final public int PHASE_DONE = 3;

    /**
     * Only PHASE_IN and PHASE_OUT reset elapsed, to 0 and to duration respectively; any other mode
     * keeps the old elapsed.
     */
    public final void setMode(final int mode, final float duration) {
        if (GameSettings.waveEffectsEnabled) {
            this.mode = mode;
            this.duration = duration;

            if (mode == PHASE_IN) {
                elapsed = 0.0f;
            } else if (mode == PHASE_OUT) {
                elapsed = duration;
            }
        }
    }

    private com.badlogic.gdx.graphics.glutils.ShaderProgram warpShader;

    public final void render(final com.badlogic.gdx.graphics.glutils.FrameBuffer dest, final float delta,
                             final boolean addRoom) {

        // Works only once the shared frame buffer exists; unlike update and setMode, it does not
        // check the wave effects setting.
        if (RenderManager.frameBufferA != null) {
            dest.getColorBufferTexture().bind();

            // With setMode(PHASE_IN, 2) and delta 0.5, elapsed goes 0.5, 1.0, 1.5 and 2.0 over
            // four renders, and the fourth sets PHASE_DONE. Modes PHASE_DONE and 0 leave elapsed
            // unchanged.
            if (mode == PHASE_IN) {
                elapsed += delta;
                if (elapsed >= duration) {
                    elapsed = duration;
                    mode = PHASE_DONE;
                }
            } else if (mode == PHASE_OUT) {
                elapsed -= delta;
                if (elapsed <= 0.0f) {
                    elapsed = 0.0f;
                    mode = 0;
                }
            }

            // Both effects when addRoom and waveEnabled, warp only when waveEnabled, and otherwise
            // shaderWarpBw, whether or not addRoom is set.
            if (addRoom && waveEnabled) {
                warpShader = RenderManager.shaderWarpBoth;
            } else if (waveEnabled) {
                warpShader = RenderManager.shaderWarp;
            } else {
                warpShader = RenderManager.shaderWarpBw;
            }

            warpShader.bind();

            if (addRoom) {
                // percent is elapsed over duration, so 1.5 of 2 gives 0.75.
                final float percent = elapsed / duration;
                warpShader.setUniformf(u_bw, percent);
            }

            if (waveEnabled) {
                // Uploads 20 timers, 20 strengths and 40 floats of positions, that is 20 x, y
                // pairs. These counts must not exceed the array lengths allocated in the
                // constructor.
                warpShader.setUniform1fv(u_timer, timers, 0, 20);
                warpShader.setUniform1fv(u_str, strengths, 0, 20);
                warpShader.setUniform2fv(u_position, positions, 0, 40);
            }

            // The sampler reads texture unit 0. dest's colour texture is bound at the start of
            // render.
            warpShader.setUniformi(u_texture, 0);
            // 4 = triangles
            mesh.render(warpShader, 4);

            // Unbinds the shader program after drawing.
            Gdx.gl.glUseProgram(0);
        }
    }

    /**
     * These names must match the attribute and uniform names in the shader programs. init uses
     * them for the mesh attributes, and render for the uniforms.
     */
    private static final String u_texture = "u_texture";
    private static final String u_timer = "timer";
    private static final String u_str = "str";
    private static final String p_position = "a_position";
    private static final String u_position = "position";
    private static final String a_texCoord0 = "a_texCoord0";
    private static final String u_bw = "u_bw";
}
