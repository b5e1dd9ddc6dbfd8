/*
 * Writes one randomly generated map input file per run, as a picocli command whose optional seed
 * replaces the random generator. call picks a free file name and writes the grid size, start and
 * goal. It then builds item, obstacle, plugin and script declarations as strings, shuffles them
 * and writes them out. Item names from the item pass feed the obstacle pass, so items must be
 * generated first. Most text passes through randomFormat, which may scatter extra spaces and
 * newlines around tokens, and all randomness flows through the single rand field.
 */
package edu.drarinex.saed2024.assignment2;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.fusesource.jansi.AnsiConsole;

import picocli.CommandLine;

@CommandLine.Command(
    name = "generate",
    mixinStandardHelpOptions = true,
    version = "generate 1.1.20241002",
    description = "Generates random input files for SAED 2024s2 Assignment 2."
)
public class Generator implements Callable<Integer>
{
    // Constants.
    private static final Range<Integer> SIZE =
        Rand.range(1, 20);
    /**
     * Fraction of the grid's cells that receive item coordinates; randomCoordLists scales it by
     * width times height, as it does OBSTACLE_DENSITY.
     */
    private static final Range<Double> ITEM_DENSITY =
        Rand.range(0.0, 0.2);
    private static final Range<Integer> ITEM_TYPES =
        Rand.range(1, 10);
    private static final Range<Double> OBSTACLE_DENSITY =
        Rand.range(0.1, 0.3);
    private static final Range<Integer> OBSTACLE_TYPES =
        Rand.range(1, 10);
    /**
     * How many item names one obstacle requires; call caps this at the number of items that exist.
     */
    private static final Range<Integer> OBSTACLE_ITEMS = 
        Rand.range(1, 4);
    private static final Range<Integer> STRING_LENGTH = 
        Rand.range(1, 10);
    private static final Range<Integer> N_PLUGINS =
        Rand.range(1, 8);
    private static final Range<Integer> N_SCRIPTS =
        Rand.range(1, 2);
    private static final Range<Integer> N_PLUGIN_PARTS = 
        Rand.range(2, 6);
    private static final Range<Integer> N_PLUGIN_PART_LENGTHS =
        Rand.range(2, 5);
    private static final Range<Integer> N_SCRIPT_LINES =
        Rand.range(1, 5);
    private static final Range<Integer> N_SCRIPT_LINE_LENGTHS =
        Rand.range(0, 40);
    /**
     * Probability argument for choosing between Rand.ALPHA_NUM and SYMBOL_S for each character in
     * randomString.
     */
    private static final double ALPHANUM_P =
        0.9;
    private static final double WEIRD_NAME_SYMBOLS_P =
        0.05;
    private static final Range<Integer> WEIRD_NAME_SYMBOLS_LEN =
        Rand.range(1, 3);
    /**
     * Contains no double quote, so text drawn from it cannot end a quoted string in the output
     * early.
     */
    private static final String SYMBOL_S =
        " !#$%&\'()*+,-./:;<=>?@[]^_{|}~";
    /**
     * Chance that randomFormat reflows a string at all; NEWLINE_P and SPACES then apply to each
     * matched token.
     */
    private static final double RANDOM_FORMAT_P =
        0.1;
    private static final double NEWLINE_P =
        0.2;
    private static final Range<Integer> SPACES =
        Rand.range(0, 3);
    /**
     * Group 1 captures a whole quoted string, a whole !{...} block, or one punctuation character,
     * and the surrounding whitespace is consumed so it can be replaced. Quoted text is matched as
     * a unit, so spaces inside it stay untouched.
     */
    private static final Pattern FORMAT_PATTERN =
        Pattern.compile("\\s*(\"[^\"]*\"|!\\{[^}]*\\}|[{}(),])\\s*");
    private static final String[] ADJECTIVES = 
    {
        "heavy", 
        "glowing", 
        "lustrous", 
        "antique", 
        "ornate", 
        "ornamental", 
        "cheap", 
        "bejeweled", 
        "sentient", 
        "sublime",
        "magic", 
        "cursed", 
        "worn", 
        "scuffed", 
        "broken"
    };
    private static final String[] COLOURS = 
    {
        "white", 
        "black", 
        "grey", 
        "silver", 
        "red", 
        "yellow", 
        "green", 
        "blue", 
        "orange", 
        "purple", 
        "turquoise"
    };
    private static final String[] ITEMS = 
    {
        "sword",
        "dagger",
        "shield",
        "vial", 
        "flask", 
        "helmet", 
        "boot", 
        "gauntlet", 
        "cloak",
        "pendant", 
        "key", 
        "gem",
        "amulet",
        "ring",
        "crown",
        "sceptre",
        "book",
        "scroll",
        "case",
        "map"
    };

    // Fields.
    private Rand rand = 
        new Rand();
    @SuppressWarnings("unused")
    private Set<Coord<Integer>> prevCoords = 
        new HashSet<Coord<Integer>>();
    
    @CommandLine.Option(
        names = {"-r", "--random"},
        description = "Set the seed for the random number generator."
    )
    private void setRandom(long seed)
    {
        // picocli calls this setter while parsing, before call runs, so all later draws come from
        // the seeded generator.
        rand = new Rand(seed);
    }

    public static void main(String[] args)
    {
        // Enables ANSI escape handling on the console for picocli's coloured help; the value
        // execute returns, either call's result or an error code, becomes the exit status.
        AnsiConsole.systemInstall();
        System.exit(new CommandLine(new Generator()).execute(args));
    }

    /**
     * Generates a random string.
     */
    private String randomString()
    {
        // Each character independently picks its alphabet and then a character from it; an empty
        // Optional from nonRepeating becomes null.
        return rand.nonRepeating(() -> (rand.string(STRING_LENGTH, 
            () -> rand.randomChar(rand.choice(
                ALPHANUM_P, () -> Rand.ALPHA_NUM, () -> SYMBOL_S))))).orElse(null);
    }

    /**
     * Generates random lists of coordinates, one list per randomly chosen type.
     */
    private Collection<List<Coord<Integer>>> randomCoordLists(
        Coord<Integer> size, Range<Integer> nTypesRange, Range<Double> densityRange)
    {
        HashMap<Integer, List<Coord<Integer>>> coordLists = 
            new HashMap<Integer, List<Coord<Integer>>>();
        int nTypes = rand.randomInt(nTypesRange);
        // Example: density 0.15 on a 10 by 8 grid gives 0.15*80 = 12 coordinates. On a 3 by 3
        // grid, ceil rounds 0.45 up to 1, and a density of 0.0 gives none, leaving the result
        // empty.
        int n = (int)Math.ceil(rand.randomDouble(densityRange) * 
            size.getA() * size.getB());
        for(int i = 0; i < n; i++)
        {
            // Lists are created lazily, so only types that receive at least one coordinate appear,
            // and the map keys are discarded. A coordinate becomes null if nonRepeating yields
            // empty.
            coordLists.computeIfAbsent(rand.randomInt(nTypes), _j -> new ArrayList
                <Coord<Integer>>()).add(rand.nonRepeating(() -> rand
                .randomIntCoord(size)).orElse(null));
        }

        return coordLists.values();
    }

    /**
     * Randomly formats a string.
     */
    private String randomFormat(String fmt, Object... values)
    {
        // Values go in as format arguments, so a '%' inside a generated name is not read as a
        // specifier.
        String s = String.format(fmt, values);
        if(rand.event(RANDOM_FORMAT_P))
        {
            // Each token keeps its text but may gain a newline and a few spaces on either side, in
            // place of the whitespace the pattern consumed.
            s = FORMAT_PATTERN.matcher(s).replaceAll(matchResult -> 
                {
                    StringBuilder sb = new StringBuilder();
                    
                    if(rand.event(NEWLINE_P))
                        sb.append('\n');

                    sb.append(" ".repeat(rand.randomInt(SPACES)));
                    sb.append(matchResult.group(1));

                    if(rand.event(NEWLINE_P))
                        sb.append('\n');

                    sb.append(" ".repeat(rand.randomInt(SPACES)));

                    // Tokens can contain '$' from SYMBOL_S, which replaceAll would otherwise read
                    // as a group reference.
                    return Matcher.quoteReplacement(sb.toString());
                });
        }
        return s;
    }

    /**
     * Generates a path for a random test input.
     */
    private Path generatePath()
    {
        int i = 0;
        Path path = null;
        
        // Probes testinput-0, testinput-1 and so on in the working directory and returns the first
        // name not yet taken, so earlier outputs are kept.
        do
        {
            path = Path.of(String.format("testinput-%d.utf8.map", i++));
        }
        while(Files.exists(path));

        return path;
    }

    /**
     * Runs the generator to get random inputs.
     */
    public Integer call() throws IOException
    {
        Path path = generatePath();
        try(BufferedWriter writer = Files.newBufferedWriter(path))
        {
            // One range bounds both dimensions; start and goal are then drawn independently within
            // this size and may coincide.
            var size = 
                rand.randomIntCoord(SIZE, SIZE);
            writer.write(randomFormat(
                "size (%d,%d)\n",
                size.getA(),
                size.getB()
            ));
            writer.write(randomFormat(
                "start %s\n",
                rand.randomIntCoord(size)
            ));
            writer.write(randomFormat(
                "goal %s\n",
                rand.randomIntCoord(size)
            ));

            // itemNames is filled here and reused below as the pool obstacles require, so this
            // loop must run before the obstacle loop.
            ArrayList<String> itemNames = 
                new ArrayList<String>();
            ArrayList<String> declarations = 
                new ArrayList<String>();
            for(var coordList : randomCoordLists(size, ITEM_TYPES, ITEM_DENSITY))
            {
                // Picks one of three name shapes, such as "cursed red ring", "worn key" or "blue
                // map", sometimes with a few symbols appended.
                String name = 
                    rand.nonRepeating(() -> rand.choice(
                        () -> String.format("%s %s %s", 
                            rand.from(ADJECTIVES),
                            rand.from(COLOURS),
                            rand.from(ITEMS)),
                        () -> String.format("%s %s", 
                            rand.from(ADJECTIVES),
                            rand.from(ITEMS)),
                        () -> String.format("%s %s", 
                            rand.from(COLOURS),
                            rand.from(ITEMS))
                    ) + rand.choice(WEIRD_NAME_SYMBOLS_P,
                        () -> rand.string(
                            WEIRD_NAME_SYMBOLS_LEN, 
                                SYMBOL_S), 
                        () -> "")).orElse(null);
                itemNames.add(name);

                declarations.add(randomFormat(
                        "item \"%s\" {\n" + 
                        "  at %s\n" + 
                        "  message \"%s\"\n" + 
                        "}\n\n",
                    name, 
                    coordList.stream().map(Coord<Integer>::toString)
                        .collect(Collectors.joining(", ")),
                    randomString()));
            }

            for(var coordList : randomCoordLists(size, OBSTACLE_TYPES, OBSTACLE_DENSITY))
            {
                // Shuffling and then taking a prefix picks distinct names. With 2 items and
                // nObstacleItems 3, both names are used, and with no items the requires list is
                // empty. The subList is a view, read fully before the next shuffle changes it.
                rand.shuffle(itemNames);
                int nObstacleItems = rand.randomInt(OBSTACLE_ITEMS);
                
                List<String> obstacleItems = nObstacleItems < itemNames.size() ? 
                    itemNames.subList(0, nObstacleItems) : itemNames;
                declarations.add(randomFormat(
                        "obstacle {\n" + 
                        "  at %s\n" + 
                        "  requires %s\n" + 
                        "}\n\n",
                    coordList.stream().map(Coord<Integer>::toString)
                        .collect(Collectors.joining(", ")),
                    obstacleItems.stream().map(s -> "\"" + s + "\"")
                        .collect(Collectors.joining(", "))));
            }

            int nPlugins = rand.randomInt(N_PLUGINS);
            for(int i = 0; i < nPlugins; i++)
            {
                // Each plugin name is a dot-joined run of N_PLUGIN_PARTS segments, each drawn from
                // the lower- and upper-case alphabets.
                declarations.add(randomFormat(
                    "plugin %s\n\n", 
                    IntStream.range(0, rand.randomInt(N_PLUGIN_PARTS))
                        .mapToObj(j -> rand.string(N_PLUGIN_PART_LENGTHS, 
                            Rand.LOWER_ALPHA, Rand.UPPER_ALPHA))
                        .collect(Collectors.joining("."))
                ));
            }

            int nScripts = rand.randomInt(N_SCRIPTS);
            for(int i = 0; i < nScripts; i++)
            {
                // Scripts skip randomFormat, so their bodies are written as generated. '}' is
                // replaced by a space, which keeps out of the body the character that closes the
                // !{ block.
                declarations.add(String.format(
                    "script !{\n%s\n}\n\n", 
                    IntStream.range(0, rand.randomInt(N_SCRIPT_LINES))
                    .mapToObj(j -> rand.string(N_SCRIPT_LINE_LENGTHS, 
                        Rand.PRINTABLE_ASCII.replace('}', ' ')))
                        .collect(Collectors.joining("\n"))
                ));
            }
            
            // Declarations are buffered and shuffled so items, obstacles, plugins and scripts
            // appear in random order after the size, start and goal lines.
            rand.shuffle(declarations);
            for(String decl : declarations)
                writer.write(decl);
        }
        // Printed only after the try block has closed and flushed the writer.
        System.out.printf("Auto-generated %s.\n", path);
        return 0;
    }
}
