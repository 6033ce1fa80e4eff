package stubs.backend;

final class HouseCommands {
    static void register(Backend b) {
    }
}
