/*
 * One particle owned by a `ParticleSystem`. `update` moves it by velocity and spin, fades its
 * alpha, and runs behaviour chosen by the numeric `type`. It returns true when the particle should
 * be removed. Types 15 and 17 spawn child particles through `world.spawnParticle`, and `compareTo`
 * orders particles by alpha.
 */
package fi.selverel.AlienExplorer;

final class Particle implements Comparable {
    // Alpha decay per second.
    float fade;

    // Owning particle system.
    final ParticleSystem world;

    // Vertical velocity.
    float vy;

    // Horizontal velocity.
    float vx;

    // Horizontal position.
    float x;

    // Horizontal origin / auxiliary value.
    float originX;

    // Vertical origin / auxiliary value.
    float originY;

    // Vertical position.
    float y;

    // Particle type.
    int type;

    /**
     * A negative value removes the particle in `update`; types 1101, 13 and 15 overwrite it on
     * each update.
     */
    float rotation;

    // Remaining life.
    float life;

    // Maximum life duration.
    float lifeMax;

    // Main particle color.
    com.badlogic.gdx.graphics.Color tint;

    // Rate of change of rotation per second.
    float spin;

    public Particle(ParticleSystem system) {
        world = system;
        tint = new com.badlogic.gdx.graphics.Color();
    }

    /**
     * Returns true when the particle should be removed. That happens when life runs out, rotation
     * goes negative, alpha drops below zero, or a type-specific exit fires. It returns false only
     * after surviving every check.
     */
    final boolean update(float delta) {
        boolean removed = true;

        // Once `life` falls to zero or below, the particle is removed without moving.
        life -= delta;
        if (life > 0.0F) {
            float oldX = x;
            float oldY = y;

            x += vx * delta;
            y += vy * delta;
            rotation += spin * delta;
            if (rotation < 0.0F) {
                return removed;
            }

            // Alpha falls linearly; with `fade` 0.7 a particle at alpha 1 is removed after about
            // 1.43 seconds.
            tint.a -= fade * delta;
            if (tint.a < 0.0F) {
                return removed;
            }

            // Type 15330 brakes its velocity by `originX` and `originY` scaled by 15, and fades an
            // extra 4 alpha per second.
            if (type == 15330) {
                vx -= originX * delta * 15.0F;
                vy -= originY * delta * 15.0F;
                tint.a -= 4.0F * delta;
            } else if (type == 16) {
                vx += com.badlogic.gdx.math.MathUtils.random(-0.05F, 0.05F);
            } else if (type == 1101) {
                // Type 1101 ignores its velocity and follows a fixed path by life fraction. From 0
                // to 0.2 it sits 0.45 left of the origin while rotation ramps to 0.25. From 0.2 to
                // 0.6 it sweeps 1.5π of a radius-0.45 circle from the left side down to below the
                // origin. From 0.6 to 0.8 it rises to the origin. It ends with rotation going from
                // 0.5 to 0.
                float progress = 1.0F - life / lifeMax;
                if (progress < 0.2F) {
                    x = originX - 0.45F;
                    y = originY;
                    rotation = progress / 0.2F * 0.25F;
                } else if (progress < 0.6F) {
                    float angle = -((progress - 0.2F) / 0.40000004F) * 3.1415927F * 1.5F + 3.1415927F;
                    x = originX + com.badlogic.gdx.math.MathUtils.cos(angle) * 0.45F;
                    y = originY + com.badlogic.gdx.math.MathUtils.sin(angle) * 0.45F;
                    rotation = 0.25F;
                } else if (progress < 0.8F) {
                    rotation = 0.25F;
                    x = originX;
                    y = originY - (1.0F - (progress - 0.6F) / 0.19999999F) * 0.45F;
                } else {
                    rotation = 0.5F - (progress - 0.8F) / 0.19999999F * 0.5F;
                    x = originX;
                    y = originY;
                }
            } else if (type == 12) {
                vx += com.badlogic.gdx.math.MathUtils.random(-0.1F, 0.1F);
                rotation += com.badlogic.gdx.math.MathUtils.random(-0.005F, 0.005F);
                // Types 12 and 11 jitter sideways and are removed once `y` passes more than 0.5
                // beyond `world.extentY`.
                if (y > world.extentY + 0.5) {
                    return removed;
                }
            } else if (type == 11) {
                vx += com.badlogic.gdx.math.MathUtils.random(-0.1F, 0.1F);
                rotation += com.badlogic.gdx.math.MathUtils.random(-0.005F, 0.005F);
                if (y > world.extentY + 0.5) {
                    return removed;
                }
            } else if (type == 13) {
                // Type 13 uses `lifeMax` as a countdown to its next heading change and `originX`
                // as its heading in radians. Every 0.01 to 0.1 seconds the heading shifts by up to
                // 0.2 either way, and it moves at 5 units per second along it.
                lifeMax -= delta;
                rotation = 0.1F;
                if (lifeMax <= 0.0F) {
                    lifeMax = com.badlogic.gdx.math.MathUtils.random(0.01F, 0.1F);
                    originX += com.badlogic.gdx.math.MathUtils.random(-0.2F, 0.2F);
                }

                x += 5.0F * delta * com.badlogic.gdx.math.MathUtils.cos(originX);
                y += 5.0F * delta * com.badlogic.gdx.math.MathUtils.sin(originX);
            } else if (type == 15) {
                // Type 15 steers the same way but at 2.4 units per second, and its heading snaps
                // to one of the four axis directions, re-chosen only while
                // `GameSettings.currentWorld` is 4. Life is reset to 20 on every update, so time
                // never expires it, and it is removed once it leaves the world bounds.
                lifeMax -= delta;
                rotation = 0.2F;
                if (lifeMax <= 0.0F && GameSettings.currentWorld == 4) {
                    lifeMax = com.badlogic.gdx.math.MathUtils.random(0.01F, 0.3F);
                    int direction = com.badlogic.gdx.math.MathUtils.random(0, 3);
                    if (direction == 0) {
                        originX = 0.0F;
                    } else if (direction == 1) {
                        originX = 3.1415927F;
                    } else if (direction == 2) {
                        originX = 1.5707964F;
                    } else if (direction == 3) {
                        originX = 4.712389F;
                    }
                }

                x += 2.4F * delta * com.badlogic.gdx.math.MathUtils.cos(originX);
                y += 2.4F * delta * com.badlogic.gdx.math.MathUtils.sin(originX);
                life = 20.0F;
                if (x < world.originX || x > world.extentX || y < world.originY || y > world.extentY) {
                    return removed;
                }

                // Each update leaves a type 14 child at the current position, drifting right at
                // 0.5 per second and fading at 0.7 per second; no child is added when
                // `spawnParticle` returns null.
                Particle particle = world.spawnParticle(x, y);
                if (particle != null) {
                    particle.type = 14;
                    com.badlogic.gdx.graphics.Color.rgba8888ToColor(particle.tint, -1560893714);
                    particle.vx = 0.5F;
                    particle.life = 20.0F;
                    particle.lifeMax = 20.0F;
                    particle.fade = 0.7F;
                    particle.spin = 0.075F;
                    particle.rotation = 0.1F;
                }
            } else if (type == 17) {
                // Steps 0.2, 0.5 and 0.8 place three stationary type 18 children along the segment
                // just travelled, each copying this tint and taking `originX` as rotation.
                float step = 0.2F;
                while (step < 1.0F) {
                    Particle particle = world.spawnParticle(com.badlogic.gdx.math.MathUtils.lerp(oldX, x, step), com.badlogic.gdx.math.MathUtils.lerp(oldY, y, step));
                    if (particle != null) {
                        particle.type = 18;
                        particle.tint.set(tint);
                        particle.vy = 0.0F;
                        particle.vx = 0.0F;
                        particle.rotation = originX;
                        particle.life = 20.0F;
                        particle.lifeMax = 20.0F;
                        particle.fade = 0.7F;
                        particle.spin = 0.0F;
                    }

                    step += 0.3F;
                }

                // `originY` is added to the vertical velocity once per update, without scaling by
                // `delta`.
                vy += originY;
            }

            removed = false;
        }

        return removed;
    }

    @Override
    public final int compareTo(Object other) {
        Particle otherParticle = (Particle) other;
        // Orders by ascending alpha, so sorting puts the most transparent particles first.
        return tint.a > otherParticle.tint.a ? 1 : tint.a < otherParticle.tint.a ? -1 : 0;
    }
}
