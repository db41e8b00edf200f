/*
 * Runs a pooled particle system: 1200 particles and 100 emitter sources are allocated once, and
 * the code then only moves them between free and live lists. Tiles start sources through
 * startSource or activateTile, with at most one source per tile object. Each update runs every
 * unfinished source's emission rule, which spawns particles into the spark, smoke or trail list.
 * It then updates every live particle and returns to the free pool any whose update reports true.
 * render packs the matching particles of one list into a vertex mesh and draws it with a chosen
 * texture and blend mode.
 */
package fi.selverel.AlienExplorer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.Array;

import java.util.Iterator;

public final class ParticleSystem {
   /**
    * Set by updateScale to originX plus the renderer's horizontal projection scale; extentY below
    * does the same vertically.
    */
   float extentX;
   float extentY;
   float originY;
   float originX;
   /**
    * Cell width from the renderer, multiplied into each particle's rotation to give the per-vertex
    * size value.
    */
   private float pixelScale;
   private float pixelScaleY;
   /**
    * The constructor, the list capacities and the mesh size use the literal 1200 directly, so
    * changing the pool size means changing those too.
    */
   private final int maxParticles = 1200;
   private final int maxSources = 100;
   private final int maxTileSides = 8;
   /**
    * Seven floats per particle (x, y, r, g, b, a, size), so a full pool of 1200 needs 8400 of
    * these 9600 slots.
    */
   private float[] vertices = new float[9600];
   /**
    * Sources move between activeSources and freeSources and are never created after construction.
    */
   Array activeSources;
   /**
    * These are unordered libGDX arrays, so removeIndex moves the last element into the freed slot;
    * the removal loops in update walk backwards for that reason.
    */
   Array freeSources;
   /**
    * Each particle is always in exactly one of the free, spark, smoke or trail lists.
    */
   Array freeParticles;
   Array sparkParticles;
   Array smokeParticles;
   Array trailParticles;
   Mesh mesh;
   Texture[] textures;
   ShaderProgram shader;
   Matrix4 projection = new Matrix4();
   /**
    * Looked up by a negative tile timer for 3009 sources, with the timer's magnitude as the index.
    */
   int[] sideCounts;
   /**
    * Copied into every freshly spawned particle; sparkColor tints 15330 particles and burstColor
    * tints emitBurst particles.
    */
   Color defaultColor = new Color();
   Color sparkColor = new Color();
   Color burstColor = new Color();

   public ParticleSystem() {
      this.originX = 3.0F;
      this.extentX = 0.0F;
      this.originY = 3.0F;
      this.extentY = 0.0F;
      // Reads RenderManager, so the renderer must be set up before this system is built.
      this.updateScale();
      this.activeSources = new Array(false, 100);
      this.freeSources = new Array(false, 100);
      this.freeParticles = new Array(false, 1200);
      this.sparkParticles = new Array(false, 1200);
      this.smokeParticles = new Array(false, 1200);
      this.trailParticles = new Array(false, 1200);

      // Allocating every particle and source up front means spawning never allocates; a spawn
      // helper returns null once the free list is empty.
      for(int i = 0; i < 1200; ++i) {
         this.freeParticles.add(new Particle(this));
      }

      for(int i = 0; i < 100; ++i) {
         this.freeSources.add(new ParticleSource(this));
      }

      // One vertex per particle with no indices; the 2 + 4 + 1 attribute components add up to the
      // seven floats that render and fillVertices write per particle.
      this.mesh = new Mesh(false, 1200, 0, new VertexAttribute[]{new VertexAttribute(1, 2, "a_position"), new VertexAttribute(2, 4, "a_color"), new VertexAttribute(32, 1, "a_size")});
      // Only slots 0, 2, 3 and 4 are loaded, so render's textureIndex must be one of those.
      this.textures = new Texture[6];
      this.loadTexture(0, "particle.png");
      this.loadTexture(2, "particle3.png");
      this.loadTexture(3, "particle4.png");
      this.loadTexture(4, "particle5.png");
      ShaderConfig config = new ShaderConfig("particle", "particle");
      this.shader = RenderManager.shaderProgram.getShader(config);
      Gdx.gl.glEnable(34370);
      if (Gdx.app.getType() == com.badlogic.gdx.Application.ApplicationType.Desktop) {
         Gdx.gl.glEnable(34913);
      }

   }

   /**
    * Limits a value to the range -1 to 1. For example, 1.7 gives 1, -3 gives -1 and 0.4 is
    * returned unchanged. NaN fails both comparisons and passes through as is.
    */
   static float clamp(float value) {
      if (value > 1.0F) {
         value = 1.0F;
      } else if (value < -1.0F) {
         value = -1.0F;
      }

      return value;
   }

   /**
    * Loads the named file through Util and sets edge clamping and linear filtering on both axes.
    */
   private void loadTexture(int index, String fileName) {
      this.textures[index] = new Texture(Util.getFileHandle(fileName));
      this.textures[index].setWrap(Texture.TextureWrap.ClampToEdge, Texture.TextureWrap.ClampToEdge);
      this.textures[index].setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
   }

   /**
    * Scans the active sources in order and returns the first one whose tile is the same object
    * (reference equality), or null if none matches.
    */
   private ParticleSource findSource(CopyableState tile) {
      Iterator it = this.activeSources.iterator();

      ParticleSource source;
      do {
         if (!it.hasNext()) {
            source = null;
            break;
         }
      } while((source = (ParticleSource)it.next()).tile != tile);

      return source;
   }

   // Each vertex holds position, RGBA color and point size.
   final int fillVertices(Array particles) {
      int count = 0;

      for(Iterator it = particles.iterator(); it.hasNext(); ) {
         Particle particle = (Particle)it.next();
         this.vertices[count++] = particle.x;
         this.vertices[count++] = particle.y;
         this.vertices[count++] = particle.tint.r;
         this.vertices[count++] = particle.tint.g;
         this.vertices[count++] = particle.tint.b;
         this.vertices[count++] = particle.tint.a;
         // Size value example: rotation 0.2 with a cell width of 40 gives 8.
         this.vertices[count++] = particle.rotation * this.pixelScale;
      }

      if (count > 0) {
         this.mesh.setVertices(this.vertices, 0, count);
      }

      return count;
   }

   /**
    * Takes a particle from the free pool, resets its type, motion, tint, rotation, fade and spin,
    * and puts it in the spark list. life and lifeMax are not reset, so every caller sets them.
    * Returns null when the pool is empty.
    */
   final Particle spawnParticle(float x, float y) {
      Particle particle;
      if (this.freeParticles.size > 0) {
         particle = (Particle)this.freeParticles.pop();
         particle.type = 0;
         particle.x = x;
         particle.y = y;
         particle.vx = 0.0F;
         particle.vy = 0.0F;
         particle.tint.set(this.defaultColor);
         particle.rotation = 0.2F;
         particle.fade = 0.0F;
         particle.spin = 0.0F;
         this.sparkParticles.add(particle);
      } else {
         particle = null;
      }

      return particle;
   }

   /**
    * Returns every source and particle to its pool at once. Sources keep their old fields until
    * startSource or activateTile overwrites the type and tile.
    */
   public final void releaseAll() {
      while(this.activeSources.size > 0) {
         this.freeSources.add((ParticleSource)this.activeSources.pop());
      }

      while(this.sparkParticles.size > 0) {
         this.freeParticles.add((Particle)this.sparkParticles.pop());
      }

      while(this.smokeParticles.size > 0) {
         this.freeParticles.add((Particle)this.smokeParticles.pop());
      }

      while(this.trailParticles.size > 0) {
         this.freeParticles.add((Particle)this.trailParticles.pop());
      }

   }

   /**
    * Spawns up to 30 particles through spawnSmoke, so they go in the smoke list. Direction 0 gives
    * positive y, 1 negative y, 2 positive x and 3 negative x. Any other value leaves the velocity
    * at zero.
    */
   public final void emitSparks(float x, float y, int direction) {
      for(int n = 0; n < 30; ++n) {
         Particle particle = this.spawnSmoke(x, y);
         if (particle != null) {
            float lifetime = MathUtils.random(0.05F, 0.5F);
            float velocityX = 0.0F;
            float velocityY = 0.0F;
            if (direction == 0) {
               velocityY = MathUtils.random(0.01F, 0.4F);
               velocityX = MathUtils.random(-0.4F, 0.4F);
            } else if (direction == 1) {
               // libGDX random(start, end) interpolates from start toward end, so reversed bounds
               // still give a value between -0.4 and -0.01.
               velocityY = MathUtils.random(-0.01F, -0.4F);
               velocityX = MathUtils.random(-0.4F, 0.4F);
            } else if (direction == 2) {
               velocityX = MathUtils.random(0.01F, 0.4F);
               velocityY = MathUtils.random(-0.4F, 0.4F);
            } else if (direction == 3) {
               velocityX = MathUtils.random(-0.01F, -0.4F);
               velocityY = MathUtils.random(-0.4F, 0.4F);
            }

            // Dividing by lifetime makes short-lived particles faster: a 0.2 offset gives 4 over a
            // 0.05 lifetime, or 0.4 over a 0.5 lifetime.
            particle.vx = velocityX / lifetime;
            particle.vy = velocityY / lifetime;
            // Spin is the negative of the starting rotation spread over the lifetime; a lifetime
            // of 0.2 gives -0.7.
            particle.spin = -0.14F / lifetime;
            particle.life = lifetime;
            particle.lifeMax = lifetime;
            particle.rotation = 0.14F;
            particle.tint.set(0.1F, 0.1F, 0.1F, 1.0F);
         }
      }

   }

   /**
    * Updates only the spark and trail particles whose type appears in types. The return value of
    * update is ignored, so nothing is recycled here, and smoke particles are not touched.
    */
   public final void advanceParticles(float delta, int[] types) {
      Iterator it = this.sparkParticles.iterator();

      while(it.hasNext()) {
         Particle particle = (Particle)it.next();
         for(int i = types.length - 1; i >= 0; --i) {
            if (types[i] == particle.type) {
               particle.update(delta);
               break;
            }
         }
      }

      it = this.trailParticles.iterator();

      while(it.hasNext()) {
         Particle particle = (Particle)it.next();
         for(int i = types.length - 1; i >= 0; --i) {
            if (types[i] == particle.type) {
               particle.update(delta);
               break;
            }
         }
      }
   }

   /**
    * Group 1 draws the trail list and any other group draws the spark list. With types null, only
    * particles of type -1 are drawn. Blend modes 0, 1 and 2 each set a blend function; any other
    * value keeps whatever blend function was last set.
    */
   public final void render(int group, int[] types, int textureIndex, int blendMode, boolean reorder) {
      Array particles = this.sparkParticles;
      if (group == 1) {
         particles = this.trailParticles;
      }

      int count = 0;
      if (reorder) {
         // Sorting reorders the live list itself, not a copy; update's index-based loops work on
         // any order.
         particles.sort();
      }

      // The inner do-while skips particles that don't match. When the iterator runs out, the outer
      // loop uploads the packed vertices, draws them and returns.
      Iterator it = particles.iterator();

      while(true) {
         Particle particle;
         boolean matches;
         do {
            if (!it.hasNext()) {
               if (count > 0) {
                  this.mesh.setVertices(this.vertices, 0, count);
               }

               if (count > 0) {
                  this.projection.set(RenderManager.uiMatrix);
                  // Shifts the UI matrix by twice a three-cell offset in each axis. For example, a
                  // cell width of 40 on an 800-wide screen gives scaleX 0.15, which translates by
                  // -0.3.
                  float scaleX = 3.0F * RenderManager.getCellWidth() / RenderManager.screenWidth;
                  float scaleY = 3.0F * RenderManager.getCellWidth() / RenderManager.screenHeight;
                  this.projection.trn(-scaleX * 2.0F, scaleY * 2.0F, 0.0F);
                  Gdx.gl20.glEnable(3042);
                  if (blendMode == 0) {
                     Gdx.gl.glBlendFunc(770, 1);
                  } else if (blendMode == 1) {
                     Gdx.gl.glBlendFunc(1, 771);
                  } else if (blendMode == 2) {
                     Gdx.gl.glBlendFunc(770, 771);
                  }

                  this.textures[textureIndex].bind();
                  this.shader.begin();
                  this.shader.setUniformMatrix("u_projTrans", this.projection);
                  this.shader.setUniformi("u_texture", 0);
                  this.mesh.render(this.shader, 0);
                  // The program is unbound after drawing, so whatever draws next must bind its own
                  // shader.
                  Gdx.gl.glUseProgram(0);
                  FrameTimer.disableBlend();
               }

               return;
            }

            particle = (Particle)it.next();
            matches = false;
            if (types != null) {
               for(int i = types.length - 1; i >= 0; --i) {
                  if (types[i] == particle.type) {
                     matches = true;
                     break;
                  }
               }
            } else if (particle.type == -1) {
               matches = true;
            }
         } while(!matches);

         // Writes the same seven-float layout as fillVertices, so count ends as a float count and
         // must stay within the 9600-float buffer.
         float[] buffer = this.vertices;
         int slot = count++;
         buffer[slot] = particle.x;
         buffer = this.vertices;
         slot = count++;
         buffer[slot] = particle.y;
         buffer = this.vertices;
         slot = count++;
         buffer[slot] = particle.tint.r;
         buffer = this.vertices;
         slot = count++;
         buffer[slot] = particle.tint.g;
         buffer = this.vertices;
         slot = count++;
         buffer[slot] = particle.tint.b;
         buffer = this.vertices;
         slot = count++;
         buffer[slot] = particle.tint.a;
         buffer = this.vertices;
         slot = count++;
         buffer[slot] = particle.rotation * this.pixelScale;
      }
   }

   /**
    * Does nothing while the tile timer is zero. Otherwise it keeps any source already on this
    * tile, whatever its type, or takes a free one as type 3009. In both cases it clears finished
    * so the source emits again. Nothing happens if the pool is empty.
    */
   public final void activateTile(CopyableState tile) {
      if (tile.timeline.timer != 0) {
         ParticleSource source = this.findSource(tile);
         if (source == null && this.freeSources.size > 0) {
            source = (ParticleSource)this.freeSources.pop();
            this.activeSources.add(source);
            source.type = 3009;
            source.tile = tile;
            // With a nonzero timer this check cannot finish the new source, and finished is
            // cleared just below anyway.
            source.checkDone();
         }

         if (source != null) {
            source.finished = false;
         }

      }
   }

   /**
    * Like activateTile but with no timer check and a caller-chosen type. A tile that already has a
    * source keeps its old type.
    */
   public final void startSource(CopyableState tile, int type) {
      ParticleSource source = this.findSource(tile);
      if (source == null && this.freeSources.size > 0) {
         source = (ParticleSource)this.freeSources.pop();
         this.activeSources.add(source);
         source.type = type;
         source.tile = tile;
         source.checkDone();
      }

      if (source != null) {
         source.finished = false;
      }

   }

   /**
    * Walks sources backwards so that removing a finished one only pulls in an element from the
    * end, which has already been visited.
    */
   public final void update(float delta) {
      for(int i = this.activeSources.size - 1; i >= 0; --i) {
         ParticleSource source = (ParticleSource)this.activeSources.get(i);
         if (!source.finished) {
            if (source.type == 3009) {
               SpawnSlot slot = source.tile.timeline;
               int level = slot.timer;
               // A negative timer is turned into a level through sideCounts; for example, -3 reads
               // sideCounts[3].
               if (level < 0) {
                  level = source.owner.sideCounts[-level];
               }

               if (level > 0) {
                  float intensity;
                  // Levels above 7 give full intensity, and lower levels scale linearly: level 4
                  // gives about 0.57. The interval is 0.03 in both cases.
                  if (level > 7) {
                     source.interval = 0.03F;
                     intensity = 1.0F;
                  } else {
                     source.interval = 0.03F;
                     intensity = level / 7.0F;
                  }

                  source.timer += delta;
                  // The timer is zeroed rather than reduced by the interval, so any overshoot is
                  // dropped and at most one emission happens per update.
                  if (source.timer >= source.interval) {
                     source.timer = 0.0F;
                     ParticleSystem owner = source.owner;
                     short tileX = slot.kind;
                     short tileY = slot.count;
                     byte side = slot.flag;
                     // Intensity 0.5 gives a spread of 2 to 2.2 along the emission axis, with a
                     // sideways range of ±0.3.
                     float spread = 1.0F + 2.0F * intensity;
                     float spreadFar = 1.2F + 2.0F * intensity;
                     float lastY;
                     float firstX;
                     float vxMin;
                     float vxMax;
                     float midX;
                     float vyMin;
                     float midY;
                     float lastX;
                     float vyMax;
                     float firstY;
                     // Three emission points along the tile edge selected by the side flag
                     if (side == 0) {
                        // Side 0 emits at y + 0.92 with negative y velocity, side 1 at y + 0.08
                        // with positive y, side 3 at x + 0.08 with positive x, and any other side
                        // at x + 0.92 with negative x. Each side uses three points at 0.19, 0.5
                        // and 0.81 along the edge.
                        lastY = tileY + 0.92F;
                        firstX = 0.19F + tileX;
                        vxMin = -0.3F;
                        vxMax = 0.3F;
                        midX = tileX + 0.5F;
                        vyMin = -spread;
                        midY = lastY;
                        lastX = 0.81F + tileX;
                        vyMax = -spreadFar;
                        firstY = lastY;
                     } else if (side == 1) {
                        lastY = tileY + 0.08F;
                        vxMax = 0.3F;
                        vxMin = -0.3F;
                        vyMax = spreadFar;
                        vyMin = spread;
                        lastX = tileX + 0.81F;
                        firstX = 0.19F + tileX;
                        firstY = lastY;
                        midX = tileX + 0.5F;
                        midY = lastY;
                     } else if (side == 3) {
                        midX = tileX + 0.08F;
                        firstY = tileY + 0.19F;
                        midY = 0.5F + tileY;
                        lastY = tileY + 0.81F;
                        vyMin = -0.3F;
                        vyMax = 0.3F;
                        vxMax = spreadFar;
                        vxMin = spread;
                        firstX = midX;
                        lastX = midX;
                     } else {
                        midX = tileX + 0.92F;
                        firstY = tileY + 0.19F;
                        midY = 0.5F + tileY;
                        lastY = tileY + 0.81F;
                        vyMin = -0.3F;
                        vyMax = 0.3F;
                        vxMax = -spreadFar;
                        vxMin = -spread;
                        firstX = midX;
                        lastX = midX;
                     }

                     // Lifetime goes from 0.1 at zero intensity to 0.22 at full intensity;
                     // intensity 0.5 gives 0.16.
                     float lifetime = intensity * 0.12F + 0.1F;
                     // Needing three free particles first guarantees the three spawnParticle calls
                     // below return non-null, which is why they are not null-checked.
                     if (owner.freeParticles.size >= 3) {
                        Particle first = owner.spawnParticle(firstX, firstY);
                        first.vx = MathUtils.random(vxMin, vxMax);
                        first.vy = MathUtils.random(vyMin, vyMax);
                        first.spin = 1.0F;
                        first.life = lifetime;
                        first.lifeMax = lifetime;
                        first.rotation = 0.15F;
                        Particle middle = owner.spawnParticle(midX, midY);
                        middle.vx = MathUtils.random(vxMin, vxMax);
                        middle.vy = MathUtils.random(vyMin, vyMax);
                        middle.rotation = 0.25F;
                        middle.spin = 1.0F;
                        middle.life = lifetime;
                        middle.lifeMax = lifetime;
                        Particle last = owner.spawnParticle(lastX, lastY);
                        last.vx = MathUtils.random(vxMin, vxMax);
                        last.vy = MathUtils.random(vyMin, vyMax);
                        last.spin = 1.0F;
                        last.life = lifetime;
                        last.lifeMax = lifetime;
                        last.rotation = 0.15F;
                     }
                  }
               }
            } else if (source.type == 15330) {
               // Emits three particles on every update until 0.2 seconds have built up, then marks
               // itself finished so the removal step below frees it.
               source.timer += delta;
               if (source.timer >= 0.2F) {
                  source.finished = true;
               } else {
                  ParticleSystem owner = source.owner;
                  float startX = source.originX;
                  float startY = source.originY;
                  byte direction = (byte)source.direction;
                  float pullX = 0.0F;
                  float pullY = 0.0F;
                  float vxMin;
                  float vxMax;
                  float vyMin;
                  float vyMax;
                  // Direction 0 launches toward negative y, 1 toward positive y, 3 toward positive
                  // x, and any other value toward negative x, at about 6.3 along the axis with
                  // ±1.2 sideways. This mapping differs from emitSparks, where 2 is positive x.
                  if (direction == 0) {
                     vxMin = -1.2F;
                     vxMax = 1.2F;
                     vyMin = -6.3F;
                     vyMax = -6.32F;
                     pullY = -1.0F;
                  } else if (direction == 1) {
                     vxMin = -1.2F;
                     vxMax = 1.2F;
                     vyMin = 6.3F;
                     vyMax = 6.32F;
                     pullY = 1.0F;
                  } else if (direction == 3) {
                     vyMin = -1.2F;
                     vyMax = 1.2F;
                     vxMin = 6.3F;
                     vxMax = 6.32F;
                     pullX = 1.0F;
                  } else {
                     vyMin = -1.2F;
                     vyMax = 1.2F;
                     vxMin = -6.3F;
                     vxMax = -6.32F;
                     pullX = -1.0F;
                  }

                  for(int n = 0; n < 3; ++n) {
                     Particle particle = owner.spawnParticle(startX, startY);
                     if (particle != null) {
                        particle.type = 15330;
                        particle.vx = MathUtils.random(vxMin, vxMax);
                        particle.vy = MathUtils.random(vyMin, vyMax);
                        // The particle origin is set 2.5 units along the pull axis, as an offset
                        // and not a world position.
                        particle.originX = 2.5F * pullX;
                        particle.originY = 2.5F * pullY;
                        particle.spin = 1.0F + MathUtils.random(0.0F, 0.2F);
                        // Lifetime is 0.25 to 0.55, with life and lifeMax set to the same value.
                        particle.lifeMax = particle.life = 0.25F + MathUtils.random(0.0F, 0.3F);
                        particle.rotation = 0.2F + MathUtils.random(0.0F, 0.1F);
                        particle.tint.set(owner.sparkColor);
                     }
                  }
               }
            } else if (source.type == 2) {
               // This branch never resets the timer, so once 0.2 seconds have passed it spawns one
               // particle on every update.
               source.timer += delta;
               if (source.timer >= 0.2F) {
                  // The long product is divided as a float, reduced modulo π and doubled, giving
                  // an angle in [0, 2π). For example, a frameTime of 1000 gives 18, which reduces
                  // to about 2.29 and doubles to about 4.58.
                  float angle = GameData.frameTime * 18L / 1000.0F % 3.1415927F * 2.0F;
                  // Places the particle on a 0.2-radius circle around the tile centre, using the
                  // slot's kind and count as the tile column and row.
                  float px = 0.2F * MathUtils.cos(angle) + source.tile.timeline.kind + 0.5F;
                  float py = MathUtils.sin(angle) * 0.2F + source.tile.timeline.count + 0.5F;
                  Particle particle = source.owner.spawnParticle(px, py);
                  if (particle != null) {
                     particle.rotation = 0.5F;
                     particle.spin = -2.1F;
                     particle.fade = 2.5F;
                     particle.lifeMax = 0.4F;
                     particle.life = 0.4F;
                     particle.vx = MathUtils.random(-0.4F, 0.4F);
                     particle.vy = MathUtils.random(-0.4F, 0.4F);
                     particle.tint.r = MathUtils.random(0.0F, 1.0F);
                     particle.tint.g = MathUtils.random(0.0F, 1.0F);
                     particle.tint.b = MathUtils.random(0.0F, 1.0F);
                     particle.tint.a = MathUtils.random(0.5F, 1.0F);
                  }
               }
            } else if (source.type == 7001) {
               // power 128 is neutral. Values above 128 turn one way and values below the
               // other, with speed magnitude from 3 up to about 7.
               if (source.tile.power != 0 && source.tile.power != 128) {
                  source.timer += delta;
                  source.timer = 0.0F;
                  int speed;
                  if (source.tile.power > 128) {
                     // Examples: power 192 gives 64/128*4+3 = 5, so speed -5; power 64 gives 5;
                     // power 1 gives 3.
                     speed = -((int)((source.tile.power - 128) / 128.0F * 4.0F + 3.0F));
                  } else {
                     speed = (int)(source.tile.power / 128.0F * 4.0F + 3.0F);
                  }

                  // The sign of speed sets the direction the emission point orbits in.
                  float angle = GameData.frameTime * speed / 1000.0F % 3.1415927F * 2.0F;
                  float px = 0.25F * MathUtils.cos(angle) + source.tile.timeline.kind + 0.5F;
                  float py = 0.25F * MathUtils.sin(angle) + source.tile.timeline.count + 0.5F;
                  Particle particle = source.owner.spawnParticle(px, py);
                  if (particle != null) {
                     particle.rotation = 0.2F;
                     particle.spin = -1.1F;
                     particle.fade = 1.5F;
                     particle.lifeMax = 0.4F;
                     particle.life = 0.4F;
                     Color.rgba8888ToColor(particle.tint, 860159999);
                  }

                  // The second particle sits half a turn around the 0.25-radius circle from the
                  // first.
                  float oppositeX = 0.25F * MathUtils.cos(3.1415927F + angle) + source.tile.timeline.kind + 0.5F;
                  float oppositeY = MathUtils.sin(angle + 3.1415927F) * 0.25F + source.tile.timeline.count + 0.5F;
                  Particle opposite = source.owner.spawnParticle(oppositeX, oppositeY);
                  if (opposite != null) {
                     opposite.rotation = 0.2F;
                     opposite.spin = -1.1F;
                     opposite.fade = 1.5F;
                     opposite.lifeMax = 0.4F;
                     opposite.life = 0.4F;
                     Color.rgba8888ToColor(opposite.tint, -13417217);
                  }
               }
            } else if (source.type == 1101) {
               // The slot's velocityY is used as a time accumulator. It keeps growing while alive
               // is not 1, so when alive becomes 1 after at least a second, a particle spawns on
               // that very update.
               SpawnSlot slot = source.tile.timeline;
               slot.velocityY += delta;
               if (source.tile.timeline.alive == 1 && slot.velocityY >= 1.0F) {
                  slot.velocityY = 0.0F;
                  // Trail particles start at the tile centre with their origin also set to that
                  // centre, and live for 2 seconds.
                  Particle particle = source.owner.spawnTrail(source.tile.timeline.kind + 0.5F, source.tile.timeline.count + 0.5F);
                  if (particle != null) {
                     particle.type = 1101;
                     Color.rgba8888ToColor(particle.tint, -1039022849);
                     particle.lifeMax = 2.0F;
                     particle.life = 2.0F;
                     particle.spin = 0.0F;
                     particle.fade = 0.0F;
                     particle.originX = source.tile.timeline.kind + 0.5F;
                     particle.originY = source.tile.timeline.count + 0.5F;
                  }
               }
            }
         }

         // Of the branches above, only 15330 sets finished; other sources stay active until
         // finished is set elsewhere or releaseAll runs.
         if (source.finished) {
            this.activeSources.removeIndex(i);
            this.freeSources.add(source);
         }
      }

      // A particle whose update returns true goes back to the free pool; the backward loop keeps
      // unordered removal from skipping anything.
      for(int i = this.sparkParticles.size - 1; i >= 0; --i) {
         Particle particle = (Particle)this.sparkParticles.get(i);
         if (particle.update(delta)) {
            this.sparkParticles.removeIndex(i);
            this.freeParticles.add(particle);
         }
      }

      for(int i = this.smokeParticles.size - 1; i >= 0; --i) {
         Particle particle = (Particle)this.smokeParticles.get(i);
         if (particle.update(delta)) {
            this.smokeParticles.removeIndex(i);
            this.freeParticles.add(particle);
         }
      }

      for(int i = this.trailParticles.size - 1; i >= 0; --i) {
         Particle particle = (Particle)this.trailParticles.get(i);
         if (particle.update(delta)) {
            this.trailParticles.removeIndex(i);
            this.freeParticles.add(particle);
         }
      }

   }

   /**
    * Lays out up to 30 smoke particles 0.02 apart along the direction, each moving back the
    * opposite way at 1 unit per second with a random ±1 sideways speed. Any other direction value
    * leaves both step values at zero.
    */
   public final void emitBurst(float x, float y, int direction) {
      float stepX = 0.0F;
      float stepY = 0.0F;
      if (direction == 0) {
         stepY = 0.02F;
      } else if (direction == 1) {
         stepY = -0.02F;
      } else if (direction == 2) {
         stepX = 0.02F;
      } else if (direction == 3) {
         stepX = -0.02F;
      }

      for(int n = 0; n < 30; ++n) {
         Particle particle = this.spawnSmoke(x, y);
         // Later particles live longer: n = 15 gives 0.5 * 0.5 = 0.25, and the first particle
         // starts with life 0.
         float progress = n / 30.0F;
         if (particle != null) {
            // 50 times a 0.02 step gives a speed of 1 against the step direction.
            float velocityX = 50.0F * -stepX;
            float velocityY = -stepY * 50.0F;
            if (stepX != 0.0F) {
               velocityY = MathUtils.random(-1.0F, 1.0F);
            } else {
               velocityX = MathUtils.random(-1.0F, 1.0F);
            }

            particle.vx = velocityX;
            particle.vy = velocityY;
            particle.spin = -0.1F;
            particle.fade = 3.6F;
            particle.lifeMax = particle.life = 0.5F * progress;
            particle.rotation = 0.05F;
            particle.tint.set(this.burstColor);
            // The same offset goes on all three channels, shifting the brightness of burstColor by
            // up to 0.1 without changing its channel differences.
            float shade = MathUtils.random(-0.1F, 0.1F);
            particle.tint.r += shade;
            particle.tint.g += shade;
            particle.tint.b += shade;
            // The position only advances when a particle was spawned, so an exhausted pool also
            // stops the stepping.
            x += stepX;
            y += stepY;
         }
      }

   }

   /**
    * Same reset as spawnParticle, but the particle goes in the smoke list.
    */
   final Particle spawnSmoke(float x, float y) {
      Particle particle;
      if (this.freeParticles.size > 0) {
         particle = (Particle)this.freeParticles.pop();
         particle.type = 0;
         particle.x = x;
         particle.y = y;
         particle.vx = 0.0F;
         particle.vy = 0.0F;
         particle.tint.set(this.defaultColor);
         particle.rotation = 0.2F;
         particle.fade = 0.0F;
         particle.spin = 0.0F;
         this.smokeParticles.add(particle);
      } else {
         particle = null;
      }

      return particle;
   }

   /**
    * Same reset as spawnParticle, but the particle goes in the trail list.
    */
   final Particle spawnTrail(float x, float y) {
      Particle particle;
      if (this.freeParticles.size > 0) {
         particle = (Particle)this.freeParticles.pop();
         particle.type = 0;
         particle.x = x;
         particle.y = y;
         particle.vx = 0.0F;
         particle.vy = 0.0F;
         particle.tint.set(this.defaultColor);
         particle.rotation = 0.2F;
         particle.fade = 0.0F;
         particle.spin = 0.0F;
         this.trailParticles.add(particle);
      } else {
         particle = null;
      }

      return particle;
   }

   /**
    * Re-reads the cell width and projection scales, so it must be called again after they change
    * for sizes and extents to follow.
    */
   public final void updateScale() {
      this.pixelScale = RenderManager.getCellWidth();
      this.pixelScaleY = RenderManager.getCellWidth();
      this.originY = 3.0F;
      this.originX = 3.0F;
      this.extentX = this.originX + RenderManager.projectionScaleX;
      this.extentY = this.originY + RenderManager.projectionScaleY;
   }
}
