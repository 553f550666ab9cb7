/*
 * Builds a top-down PNG map of a Minecraft world from the ".mcr" region files in one directory,
 * marking clusters of one chosen ore over per-column shading for low lava and for a fixed set of
 * user-placed block types. execute parses the options, sizes the image from the region filenames
 * alone, then reads every chunk of every region, shading each chunk and grouping its ore blocks
 * into clusters that are filed in a ListGrid by chunk. A second sweep over that grid merges
 * clusters across neighbouring chunks with mergeClusters and mergeOtherClusters, marking absorbed
 * clusters killed. The surviving clusters are drawn last, and writeImage saves the result.
 */
package org.ralmetix.minecraft.world;

import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import org.ralmetix.minecraft.world.iodata.CompoundTag;
import org.ralmetix.minecraft.world.iodata.IntTag;
import org.ralmetix.minecraft.world.iodata.Tag;
import org.ralmetix.minecraft.world.map.BufferedImageMapRenderTarget;
import org.ralmetix.minecraft.world.map.MapRenderTarget;
import org.ralmetix.minecraft.world.map.MapUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Main {
  private final Logger log = LoggerFactory.getLogger(getClass());
  
  /**
   * Case-sensitive match on prefix and suffix only; execute uses this filter for both directory
   * listings, and every accepted name is later parsed by getRegionFilenameLowChunk.
   */
  public static final FilenameFilter MINECRAFT_REGION_FILENAME_FILTER = new FilenameFilter() {
    @Override
    public boolean accept(File dir, String name) {
      if (name.startsWith("r.") && name.endsWith(".mcr"))
        return true;
      return false;
    }
  };
  
  /**
   * Parses "r.<x>.<z>.mcr" into the lowest chunk of that region, each region spanning 32 by 32
   * chunks; for example "r.-1.2.mcr" gives midDot 4 and lastDot 6, so x is -1 and z is 2,
   * returning ChunkId(-32, 64).
   */
  public static ChunkId getRegionFilenameLowChunk(String regionFilename) {
    if (!regionFilename.startsWith("r."))
      throw new IllegalArgumentException("Bad region filename '" + regionFilename + "'; Wrong prefix");
    int len = regionFilename.length();
    if (regionFilename.endsWith(".mcr") == false)
      throw new IllegalArgumentException("Bad region filename '" + regionFilename + "'; Wrong suffix");
    int lastDot = len - 4;
    // Searching from index 2 skips the dot of the "r." prefix; if the only later dot is the one
    // starting ".mcr", midDot equals lastDot and the name is rejected.
    int midDot = regionFilename.indexOf('.', 2);
    if (midDot >= lastDot)
      throw new IllegalArgumentException("Bad region filename '" + regionFilename + "'; Missing dot");
    // Integer.parseInt throws NumberFormatException when either part is not an integer.
    int x = Integer.parseInt(regionFilename.substring(2, midDot));
    int z = Integer.parseInt(regionFilename.substring(midDot + 1, lastDot));
    return new ChunkId(x * 32, z * 32);
  }
  
  /**
   * Decides which blocks add to the per-column shading density in execute; every type not listed
   * here, including null never reaching this call, leaves the shading unchanged.
   */
  public static boolean isUserPlacedBlock(MinecraftBlockType blockType) {
    switch (blockType) {
    case STONEBRICK:
    case WOOD:
    case GLASS:
    case DOUBLE_PAVER:
    case PAVER:
    case TORCH:
    case CHEST:
    case FURNACE:
    case FURNACE_LIT:
    case RAIL:
      return true;
    default:
      return false;
    }
  }
  
  /**
   * Options are read left to right, so a later option overrides an earlier one (for example "-ui
   * -noui" stays headless); the first bad option stops parsing and leads to the usage text.
   */
  public void execute(String[] args) throws Exception {
    long startMillis = System.currentTimeMillis();
    
    String outFile = null;
    int scaleFactor = 2;
    MinecraftBlockType targetBlockType = MinecraftBlockType.ORE_DIAMOND;
    boolean headless = true;
    double mergeDist = 3.0;
    boolean needUsage = false;
    
    String regionDirName = null;
    
    for (int idx = 0; idx < args.length; ++idx) {
      String arg = args[idx];
      if (arg.equals("-help") || arg.equals("-?")) {
        needUsage = true;
      } else if (arg.equals("-ui")) {
        headless = false;
      } else if (arg.equals("-noui")) {
        headless = true;
      } else if (arg.equals("-none")) {
        // A null target never matches at the ore check, since that check requires a non-null type,
        // so no clusters are built, while both density layers are still drawn.
        targetBlockType = null;
      } else if (arg.equals("-gold")) {
        targetBlockType = MinecraftBlockType.ORE_GOLD;
      } else if (arg.equals("-lapis")) {
        targetBlockType = MinecraftBlockType.ORE_LAPIS;
      } else if (arg.equals("-redstone")) {
        targetBlockType = MinecraftBlockType.ORE_REDSTONE;
      } else if (arg.equals("-diamond")) {
        targetBlockType = MinecraftBlockType.ORE_DIAMOND;
      } else if (arg.equals("-scale")) {
        if (idx == args.length - 1) {
          System.err.println("Scale option requires a parameter!");
          needUsage = true;
          break;
        }
        ++idx;
        try {
          scaleFactor = Integer.parseInt(args[idx]);
        } catch (NumberFormatException nfe) {
          System.err.println("Invalid scale factor '" + args[idx] + "' " + nfe);
          needUsage = true;
          break;
        }
        if (scaleFactor < 1) {
          System.err.println("Invalid scale factor '" + scaleFactor + "' Must be >= 1");
          needUsage = true;
          break;
        }
      } else if (arg.equals("-mergedist")) {
        if (idx == args.length - 1) {
          System.err.println("Merge distance option requires a parameter!");
          needUsage = true;
          break;
        }
        ++idx;
        try {
          mergeDist = Double.parseDouble(args[idx]);
        } catch (NumberFormatException nfe) {
          System.err.println("Invalid merge distance '" + args[idx] + "' " + nfe);
          needUsage = true;
          break;
        }
        // Only negative values are rejected here, so a merge distance of zero is accepted.
        if (mergeDist < 0.0) {
          System.err.println("Invalid merge distance '" + mergeDist + "' Must be > 0");
          needUsage = true;
          break;
        }
      } else if (arg.equals("-output") || arg.equals("-o")) {
        if (idx == args.length - 1) {
          System.err.println("Output option requires a parameter!");
          needUsage = true;
          break;
        }
        ++idx;
        outFile = args[idx];
      } else if (arg.startsWith("-")) {
        System.err.println("Unknown option '" + arg + "'");
        needUsage = true;
        break;
      } else {
        // Only one positional argument is allowed, and it is the region directory.
        if (regionDirName != null) {
          System.err.println("Unexpected argument '" + arg + "' after region path");
          needUsage = true;
          break;
        }
        regionDirName = arg;
      }
    }
    
    // The missing-directory message is printed only when no other error was already found, so one
    // message precedes the usage text.
    if (!needUsage && regionDirName == null) {
      System.err.println("Region directory name is required");
      needUsage = true;
    }
    
    if (needUsage) {
      System.err.println("Usage: java -jar <jarfile> [options...] <path to region directory>");
      System.err.println("");
      System.err.println("Options:");
      System.err.println("  -ui -noui             Control whether UI window appears (default no)");
      System.err.println("  -diamond -lapis -gold -redstone -none  Select ore (default diamond)");
      System.err.println("  -scale <scale>        Set image scale (integer, default 2)");
      System.err.println("  -mergedist <dist>     Set clustering merge distance (default 3.0)");
      System.err.println("  -output <filename>    Set output file name (default maps/map-<timestamp>.png)");
      System.err.println("  -o <filename>         Shortcut for -output");
      System.err.println("  -help -?              Display this text");
      System.err.println("");
      System.err.println("NOTE: May be quite memory hungry, consider adding -Xmx1024m to");
      System.err.println("      your java command line before the -jar.");
      // The process ends here, so everything below can rely on regionDirName being non-null and on
      // the options having valid values.
      System.exit(1);
    }

    log.info("Scanning regions for bounds...");
    File regionDir = new File(regionDirName);
    if (!regionDir.isDirectory())
      throw new IOException("Specificed region location '" + regionDir + "' is not a directory");
    // Bounds are block coordinates and start at chunk 0,0 so the origin is always on the map; each
    // region adds 32 * 16 = 512 blocks, for example "r.-1.0.mcr" widens them to minX -512, maxX
    // 16, minZ 0, maxZ 512.
    int minX = 0;
    int maxX = 16;
    int minZ = 0;
    int maxZ = 16;
    for (String regionFilename:regionDir.list(MINECRAFT_REGION_FILENAME_FILTER)) {
      ChunkId lowChunk = getRegionFilenameLowChunk(regionFilename);
      int chunkMinX = lowChunk.getChunkX() * 16;
      int chunkMinZ = lowChunk.getChunkZ() * 16;
      int chunkMaxX = chunkMinX + 32 * 16;
      int chunkMaxZ = chunkMinZ + 32 * 16;
      
      if (chunkMinX < minX)
        minX = chunkMinX;
      if (chunkMinZ < minZ)
        minZ = chunkMinZ;
      if (chunkMaxX > maxX)
        maxX = chunkMaxX;
      if (chunkMaxZ > maxZ)
        maxZ = chunkMaxZ;
    }
    log.info("Region based bounds: [" + minX + " - " + maxX + ", " + minZ + " - " + maxZ + "]");

    // With those bounds and scale 2 the width is (16 + 512) * 2 + 16 = 1072 pixels, and the height
    // follows the same formula from Z.
    final int imageWidth =  (maxX - minX) * scaleFactor + 16;
    final int imageHeight = (maxZ - minZ) * scaleFactor + 16;
    log.info("Result image size " + imageWidth + "  x " + imageHeight);
    
    final MapRenderTarget renderTarget;
    final BufferedImage image;
    // Either target exposes a BufferedImage, which is the image writeImage saves whether or not
    // the window is shown.
    if (headless) {
      BufferedImageMapRenderTarget imageRenderTarget = new BufferedImageMapRenderTarget(imageWidth, imageHeight, minX, maxX, minZ, maxZ);
      renderTarget = imageRenderTarget;
      image = imageRenderTarget.getImage();
    } else {
      MapUI ui = new MapUI();
      ui.setup(imageWidth, imageHeight, minX, maxX, minZ, maxZ);
      renderTarget = ui.getRenderPanel();
      image = ui.getRenderPanel().getImage();
    }
    
    // The distance is squared once here because the cluster tests take squared distances; 3.0
    // gives 9 and 2.5 gives 6, because 6.25 is floored.
    final int minMergeDistance = (int) Math.floor(mergeDist * mergeDist);
    
    // minX and maxX are always multiples of 16, so these divisions are exact; maxX is the first
    // block past the map, hence the -1, giving chunk range -32 to 0 for minX -512 and maxX 16.
    final int minChunkX = minX / 16;
    final int maxChunkX = (maxX / 16) - 1;
    final int minChunkZ = minZ / 16;
    final int maxChunkZ = (maxZ / 16) - 1;
    ListGrid<BlockCluster> allClusters = new ListGrid<BlockCluster>(minChunkX, maxChunkX, minChunkZ, maxChunkZ);
    
    long blockCount = 0;
    long clusterCount = 0;
    
    log.info("Processing region chunks, seeking " + (targetBlockType == null ? "nothing" : targetBlockType));
    // The directory is listed a second time, so the regions read here are the same ones sized
    // above only if the directory is unchanged in between.
    for (String regionFilename:regionDir.list(MINECRAFT_REGION_FILENAME_FILTER)) {
      log.info("Opening region " + regionFilename);
      File regionFile = new File(regionDir, regionFilename);
      WorldRegionFile region = new WorldRegionFile(regionFile);
      // Each region holds up to 32 * 32 chunk slots; a null stream means that slot holds no stored
      // chunk and it is skipped.
      for (int z = 0; z < 32; ++z) {
        for (int x = 0; x < 32; ++x) {
          DataInputStream in = region.loadChunk(x, z);
          if (in != null) {
            CompoundTag dataTag = (CompoundTag)Tag.readTag(in);
            CompoundTag level = dataTag.get("Level", CompoundTag.class);
            // The chunk's world position comes from the Level tag's xPos and zPos, not from the
            // slot indices, and all block coordinates below are derived from it.
            int chunkX = level.get("xPos", IntTag.class).getValue();
            int chunkZ = level.get("zPos", IntTag.class).getValue();
            
            ChunkId chunkId = new ChunkId(chunkX, chunkZ);
            ChunkData chunk = new ChunkData(chunkId, level);
            List<BlockCluster> clusters = new ArrayList<BlockCluster>();
            // Both arrays hold one count per column, indexed x + z * 16, and the counts stop at
            // 127 because a Java byte is signed.
            byte[] shadingDensity = new byte[256]; // Represents all non-decorative user placed blocks
            byte[] lowLavaDensity = new byte[256]; // Represents lava below y=24
            
            for (int ypos = 0; ypos < 128; ++ypos) {
              for (int zpos = 0; zpos < 16; ++zpos) {
                for (int xpos = 0; xpos < 16; ++xpos) {
                  MinecraftBlockType blockType = MinecraftBlockType.forBlockId(chunk.getBlockType(xpos, ypos, zpos));
                  if (blockType != null && isUserPlacedBlock(blockType)) {
                    int idx = xpos + zpos * 16;
                    byte val = shadingDensity[idx];
                    if (val < 127)
                      shadingDensity[idx] = (byte) (val + 1);
                  }
                  if (ypos < 24 && (blockType == MinecraftBlockType.LAVA || blockType == MinecraftBlockType.STILL_LAVA)) {
                    int idx = xpos + zpos * 16;
                    byte val = lowLavaDensity[idx];
                    if (val < 127)
                      lowLavaDensity[idx] = (byte) (val + 1);
                  }
                  // Each ore block joins the first cluster of this chunk that it lies within the
                  // merge distance of, otherwise it starts a new one; because this is first-fit, a
                  // later block can bridge two clusters, which mergeClusters resolves once the
                  // chunk is done.
                  if (blockType != null && blockType == targetBlockType) {
                    BlockLocation loc = new BlockLocation(chunkX * 16 + xpos, ypos, chunkZ * 16 + zpos);
                    ++blockCount;
                    boolean added = false;
                    for (BlockCluster cluster:clusters) {
                      if (cluster.isWithinSquaredEdgeDistance(loc, minMergeDistance)) {
                        cluster.add(loc);
                        added = true;
                        break;
                      }
                    }
                    if (!added) {
                      clusters.add(new BlockCluster(loc));
                    }
                  }
                }
              }
            }
            // Both density layers are rendered for every loaded chunk, including chunks with no
            // target blocks.
            in.close();
            renderTarget.render(new LavaDensityMapRenderCallback(chunkId, lowLavaDensity), false);
            renderTarget.render(new DensityMapRenderCallback(chunkId, shadingDensity), false);
            if (!clusters.isEmpty()) {
              mergeClusters(clusters, minMergeDistance);
              clusterCount += clusters.size();
              // Clusters are filed under the chunk given by the Level tag, so a cluster that later
              // grows past that chunk's edge is still found only in this cell until the second
              // sweep copies it onward.
              allClusters.addAll(chunkX, chunkZ, clusters);
            }
          }
        }
      }
      // The region is closed only after all 1024 slots have been visited.
      region.close();
    }
    
    log.info("Drawing axes...");
    renderTarget.drawAxes();
    // A cluster can sit in several grid cells, so the set drops repeats while keeping first-seen
    // order for rendering.
    Set<BlockCluster> finalClusters = new LinkedHashSet<BlockCluster>();
    
    log.info("Merging clusters (Source blocks: " + blockCount + "; Source clusters: " + clusterCount + ")");
    // The sweep runs row by row from low Z and low X, and each cell is compared with the four
    // neighbours not yet visited (+X, +Z, +X+Z and -X+Z), so every adjacent pair is handled once
    // from its earlier cell.
    for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; ++chunkZ) {
      for (int chunkX = minChunkX; chunkX <= maxChunkX; ++chunkX) {
        List<BlockCluster> clusters = allClusters.getList(chunkX, chunkZ);
        if (clusters.isEmpty())
          continue;
        
        // Process everything in this area, both adjacency and right/down/right-down/left-down, until a complete round makes no merges.
        for (;;) {
          int nextXpasses = mergeOtherClusters(clusters, allClusters.getList(chunkX + 1, chunkZ), minMergeDistance);
          int nextZpasses = mergeOtherClusters(clusters, allClusters.getList(chunkX, chunkZ + 1), minMergeDistance);
          int nextXZpasses = mergeOtherClusters(clusters, allClusters.getList(chunkX + 1, chunkZ + 1), minMergeDistance);
          int prevXnextZpasses = mergeOtherClusters(clusters, allClusters.getList(chunkX - 1, chunkZ + 1), minMergeDistance);
          int myPasses = mergeClusters(clusters, minMergeDistance);
          // A call that merges nothing returns 1, or 0 for an empty list, so 2 or more means a
          // merge happened and the cell is checked again, because a grown cluster may now reach
          // others.
          if (nextXpasses < 2 && nextZpasses < 2 && nextXZpasses < 2 && prevXnextZpasses < 2 && myPasses < 2)
            break;
        }
        // These are the first block coordinates of the next chunk over; for chunkX 3 nextChunkMinX
        // is 64.
        int nextChunkMinX = (chunkX + 1) * 16;
        int nextChunkMinZ = (chunkZ + 1) * 16;
        for (BlockCluster cluster:clusters) {
          // Clusters absorbed into another one were killed, possibly while processing an earlier
          // cell, and are left out of the final set.
          if (!cluster.isKilled())
            finalClusters.add(cluster);
          
          // Special case: if cluster extends outside the bounds of this chunk, we may need to add
          // it to the next chunk over. Do not do this if we're already on the edge.
          if (cluster.getMaxX() >= nextChunkMinX && cluster.getMinZ() < nextChunkMinZ && chunkX < maxChunkX &&
              !allClusters.getList(chunkX + 1, chunkZ).contains(cluster)) {
            allClusters.add(chunkX + 1, chunkZ, cluster);
          }
          if (cluster.getMaxZ() >= nextChunkMinZ && cluster.getMinX() < nextChunkMinX && chunkZ < maxChunkZ &&
              !allClusters.getList(chunkX, chunkZ + 1).contains(cluster)) {
            allClusters.add(chunkX, chunkZ + 1, cluster);
          }
          if (cluster.getMaxX() >= nextChunkMinX && cluster.getMaxZ() >= nextChunkMinZ && chunkX < maxChunkX && chunkZ < maxChunkZ &&
              !allClusters.getList(chunkX + 1, chunkZ + 1).contains(cluster)) {
            allClusters.add(chunkX + 1, chunkZ + 1, cluster);
          }
          // The -X+Z case uses this chunk's own left edge, chunkX * 16, since a cluster extending
          // left and down overlaps the chunk diagonally below-left.
          if (cluster.getMinX() < chunkX * 16 && cluster.getMaxZ() >= nextChunkMinZ && chunkX > minChunkX && chunkZ < maxChunkZ &&
              !allClusters.getList(chunkX - 1, chunkZ + 1).contains(cluster)) {
            allClusters.add(chunkX - 1, chunkZ + 1, cluster);
          }
        }
      }
    }

    log.info("Rendering clusters...");
    // All surviving clusters are drawn in one call, after the density layers and the axes.
    renderTarget.render(new BlockClusterRenderCallback(finalClusters), false);
    
    renderTarget.syncRender();

    writeImage(image, outFile);

    long totalMillis = System.currentTimeMillis() - startMillis + 1;
    log.info("Done (elapsed time " + totalMillis + " ms.)");
  }

  /**
   * Examine every pair of unique clusters in this list; if they are within minMergeDistance of each other,
   * combine them and continue the examination. Repeat the whole comparison until no merges performed in a
   * complete pass.
   * 
   * @param clusters List of distinct clusters.
   * @param minMergeDistance Squared minimum block distance between clusters, to cause a merge.
   * @return The number of passes performed, including the final pass with no merges.
   */
  private int mergeClusters(List<BlockCluster> clusters, int minMergeDistance) {
    // A pass compares every live pair; the merged cluster absorbs the other, which is removed and
    // killed, so any copy of it in another grid list is skipped later; the outer loop stops after
    // the first pass with no merge, so the result is 1 when nothing merges and 2 or more
    // otherwise.
    int mergePasses = 0;
    outer:
    for (;;) {
      boolean anyMerge = false;
      ++mergePasses;
      // The bound re-reads the size on each step because removals below shrink the list during the
      // pass.
      for (int i = 0; i < clusters.size() - 1; ++i) {
        int num = clusters.size();
        BlockCluster cluster = clusters.get(i);
        // A cluster here may already be killed by a merge made through another grid cell that
        // shares the same object.
        if (cluster.isKilled())
          continue;
        for (int j = i + 1; j < num; ++j) {
          BlockCluster other = clusters.get(j);
          if (other.isKilled())
            continue;
          if (cluster.isWithinSquaredEdgeDistance(other, minMergeDistance)) {
            cluster.add(other);
            // remove(j) shifts later entries down one place, so j and num are decremented to test
            // the entry that moved into slot j and to stay within the shorter list.
            clusters.remove(j);
            other.kill();
            --j;
            --num;
            anyMerge = true;
          }
        }
      }
      if (!anyMerge)
        break outer;
    }
    return mergePasses;
  }

  /**
   * Examine every cluster in clusters to see if it is within minMergeDistance of any cluster in
   * otherClusters (otherClusters may in turn contain 'clusters' and/or each other). If so, merge
   * the other cluster into the one from 'clusters' and remove it from otherClusters.
   * Continue until no merge passes occur (ie final pass had no merges).
   * @param clusters Clusters to merge into.
   * @param otherClusters Clusters that may be merged into 'clusters'.
   * @param minMergeDistance Squared minimum block distance between clusters, to cause a merge.
   * @return The number of passes performed, or 0 if either list is empty.
   */
  private int mergeOtherClusters(List<BlockCluster> clusters, List<BlockCluster> otherClusters, int minMergeDistance) {
    // Clusters are removed only from otherClusters, so the for-each over clusters is not
    // disturbed; the identity check skips a cluster that was copied into both cells.
    if (otherClusters.isEmpty() || clusters.isEmpty())
      return 0;
    int mergePasses = 0;
    outer:
    for (;;) {
      boolean anyMerge = false;
      ++mergePasses;
      // Returns 0 for an empty list and otherwise counts passes as mergeClusters does, so only a
      // result of 2 or more keeps execute's loop going.
      for (BlockCluster cluster:clusters) {
        int num = otherClusters.size();
        if (cluster.isKilled())
          continue;
        for (int j = 0; j < num; ++j) {
          BlockCluster other = otherClusters.get(j);
          if (other == cluster || other.isKilled())
            continue;
          if (cluster.isWithinSquaredEdgeDistance(other, minMergeDistance)) {
            cluster.add(other);
            other.kill();
            otherClusters.remove(j);
            --j;
            --num;
            anyMerge = true;
          }
        }
      }
      if (!anyMerge)
        break outer;
    }
    return mergePasses;
  }

  public static void main(String[] args) throws Exception {
    new Main().execute(args);
  }
  
  /**
   * Without an explicit path the file goes to maps/map-<UTC timestamp>.png, with the timestamp at
   * millisecond resolution and the maps directory created when absent.
   */
  private void writeImage(BufferedImage image, String outFile) throws IOException {
    File mapFile;
    if (outFile != null) {
      mapFile = new File(outFile);
    } else {
      SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HHmmss-SSS");
      dateFormat.setCalendar(Calendar.getInstance(TimeZone.getTimeZone("UTC")));
      String dateStamp = dateFormat.format(new Date());
      
      File mapsDir = new File("maps");
      if (!mapsDir.exists()) {
        log.info("Creating maps directory...");
        mapsDir.mkdir();
      }
      mapFile = new File(mapsDir, "map-" + dateStamp + ".png");   
    }
    
    log.info("Writing image....");
    // ImageIO.write returns false when no writer handles the format, which is reported on standard
    // error instead of thrown.
    if (!ImageIO.write(image, "png", mapFile))
      System.err.println("Unable to write image.");
    else
      System.out.println("Wrote " + mapFile);
  }
}
