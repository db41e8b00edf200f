/*
 * Accumulates a push or pull force on one enemy from up to 100 registered field cells, and emits
 * visual hints for the fields that act on it. Cells are registered with addCell. applyRepulsion
 * then resets forceX and forceY and adds the share of each cell that is in reach and whose path to
 * the enemy is not blocked by the grid. The grid and gridWidth fields are read but never set here,
 * so they must be assigned before applyRepulsion runs. Depending on the hint setting, hints go
 * either to the wave effect or to the particle pool.
 */
package fi.selverel.AlienExplorer;

public final class ForceField {

    int gridWidth;

    double forceX, forceY;
    
    CopyableState[] grid;
    CopyableState[] cells;
    int cellCount;
    
    ParticleSystem2 pool;
    WaveEffect particles;

    public ForceField(ParticleSystem2 particles, WaveEffect auraWaves) {
        pool = particles;
        this.particles = auraWaves;

        // Holds the registered field cells; only the first cellCount entries are valid.
        cells = new CopyableState[100];
        cellCount = 0;
    }

    public final void applyRepulsion(Enemy enemy) {

        float range;
        int sx;
        int sy;
        int ix = (int) enemy.drawX;
        int iy = (int) enemy.drawY;

        float waveY;
        float waveX;
        float damageTime;

        // Both totals are rebuilt from zero on each call, so afterwards they hold only this
        // enemy's total.
        forceX = forceY = 0;

        CopyableState current;

        int i = cellCount - 1;
        while (i >= 0) {

            // A cheap per-axis prefilter on the truncated positions, run before the exact distance
            // check below.
            if (Util.distance(ix, cells[i].timeline.kind) < 8 && Util.distance(iy, cells[i].timeline.count) < 8) {

                current = cells[i];

                // Power 0 and power 128 both mean zero strength, since 128 is zero in the pulling
                // range, so both are skipped.
                if (current.power != 0 && current.power != 128) {

                    // The field acts from the center of its cell, which is why 0.5 is added.
                    waveX = current.timeline.kind + 0.5f;
                    waveY = current.timeline.count + 0.5f;

                    float dx = waveX - enemy.drawX;
                    float dy = waveY - enemy.drawY;

                    range = (float) Math.sqrt((dx * dx) + (dy * dy));
                    if (range <= 7.0f) {

                        boolean canHit = true;

                        // Step back from the field towards the enemy, blocked by stone walls
                        float testing = 3 * range;
                        CopyableState[] altGrid = grid;

                        float stepX = dx / testing;
                        float stepY = dy / testing;
                        float rayX = waveX;
                        float rayY = waveY;
                        // The ray takes about three samples per unit of range. For example, a
                        // range of 4 gives 12 steps of a third of a unit each, and the last step
                        // lands on the enemy position.
                        int counter = (int) testing;
                        while (counter-- > 0) {

                            rayX -= stepX;
                            rayY -= stepY;

                            sx = (int) rayX;
                            sy = (int) rayY;

                            // The grid is stored row by row with gridWidth cells per row; a cell
                            // of type 606 stops the ray.
                            CopyableState temp = altGrid[sx + (sy * gridWidth)];
                            if (temp != null && temp.type == 606) {
                                canHit = false;
                                break;
                            }
                        }

                        if (canHit) {

                            float dist = range;
                            int dir = 1;

                            double factor = Math.atan2(dy, dx);
                            int val = current.power;

                            // Values from 128 upwards pull instead of push
                            if (current.power >= 128) {
                                val = current.power - 128;
                                dir = -1;
                                dist *= dir;
                            }

                            // The magnitude is val * 0.002 / range along the angle from the enemy
                            // to the field. For example, power 40 at range 2 adds 0.04; the
                            // negative dist used for the 128+ range flips the sign.
                            forceX += val * Math.cos(factor) * 0.002 / dist;
                            forceY += val * Math.sin(factor) * 0.002 / dist;

                            // Calculate effect particles rate and distance
                            damageTime = 90.0f + (val * 0.29f);
                            // Weak fields (val 15 or less) use a linear scale instead. For
                            // example, val 10 gives 60, while val 16 gives 90 + 4.64 = 94.64.
                            if (val <= 15) {
                                damageTime = val * 6.0f;
                            }

                            // The emission interval in frameTime units shrinks as the field gets
                            // stronger; for example, a damageTime of 60 gives 1000 - 378 = 622.
                            int hintRate = (int) (1000.0f - (damageTime * 6.3f));
                            // lastEmitTime is kept per cell, so each field throttles its own
                            // hints.
                            if (GameData.frameTime - (int) current.lastEmitTime >= hintRate) {
                                current.lastEmitTime = GameData.frameTime;

                                if (GameSettings.hintsEnabled) {
                                    
                                    // Stronger fields get shorter-lived, larger waves; for
                                    // example, a damageTime of 60 gives a life of 1.4 and a scale
                                    // of 0.8.
                                    float waveTime = 2.0f - (damageTime * 0.01f);
                                    float waveScale = 0.2f + (damageTime * 0.01f);
                                    if (GameSettings.waveEffectsEnabled) {
                                        // Reuse the first idle wave
                                        for (int w = 0; w < particles.particles.size; w++) {
                                            WaveParticle wave = (WaveParticle) particles.particles.get(w);
                                            // A life of 0 marks an idle wave. If no wave is idle,
                                            // nothing is emitted, although lastEmitTime has
                                            // already been updated.
                                            if (wave.life == 0.0f) {
                                                wave.maxLife = waveTime;
                                                wave.life = waveTime;
                                                wave.position.x = waveX;
                                                wave.position.y = waveY;
                                                wave.phase = dir;
                                                particles.activeCount++;
                                                particles.strengths[w] = waveScale;
                                                break;
                                            }
                                        }
                                    }

                                } else {
                                    
                                    // When the pool is full the hint is dropped; the particle
                                    // lives for hintRate and carries the push or pull direction in
                                    // value.
                                    if (pool.count < pool.particles.length) {
                                        pool.particles[pool.count].type = 8;
                                        pool.particles[pool.count].posX = waveX;
                                        pool.particles[pool.count].posY = waveY;
                                        pool.particles[pool.count].maxAge = hintRate;
                                        pool.particles[pool.count].value = dir;
                                        pool.particles[pool.count].age = 0.0f;
                                        pool.count++;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            i--;
        }
    }

    public final void addCell(CopyableState addition) {
        // Cells beyond the 100th are dropped without notice.
        if (cellCount < 100) {
            
            cells[cellCount++] = addition;
        }
    }
}
