// Data server stand-in for DataDates: answers its data requests on this machine (loopback).
// It reads a dates file at start (one yyyy-mm-dd a line, UTC) and answers every request with three
// lines: the window's start in Unix seconds (the earliest date's midnight), its end (the day after the
// latest date), and a day mask, '1' a data day and '0' none. With no dates the first line is empty.
// Each request's path is printed on standard output. Usage: DataServer PORT DATES_FILE
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.TreeSet;

public class DataServer {

    public static HttpServer serve(int port, Path datesFile) throws IOException {
        TreeSet<Long> days = new TreeSet<>();
        for (String line : Files.readAllLines(datesFile))
            if (!line.isBlank())
                days.add(LocalDate.parse(line.trim()).toEpochDay());

        String reply = "\n";
        if (!days.isEmpty()) {
            StringBuilder mask = new StringBuilder();
            for (long day = days.first(); day <= days.last(); day++)
                mask.append(days.contains(day) ? '1' : '0');
            reply = days.first() * 86400 + "\n" + (days.last() + 1) * 86400 + "\n" + mask + "\n";
        }
        byte[] body = reply.getBytes(StandardCharsets.US_ASCII);

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            System.out.println(exchange.getRequestURI());
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        serve(Integer.parseInt(args[0]), Path.of(args[1]));
    }
}
