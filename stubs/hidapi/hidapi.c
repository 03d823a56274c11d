/*
 * Stand-in for the native hidapi library and the USB link, not hidapi: hid4java loads it as
 * "hidapi" (through -Djna.library.path) and it shows the scanner stand-in's port (the link that
 * stubs/scanner/start.sh makes; SCANNER_PORT, default /dev/ttyUSB9) as one HID device,
 * VID 0xAF99, PID 0x8004, interface 1, listed only while that link exists.
 * Output reports [0x01, n, n payload bytes...] go to the port as the n payload bytes; bytes from
 * the port come back as 64-byte input reports [0x01, n, n <= 62 bytes, zero padding].
 */
#include <errno.h>
#include <fcntl.h>
#include <poll.h>
#include <stdlib.h>
#include <string.h>
#include <termios.h>
#include <unistd.h>
#include <wchar.h>

struct hid_device_info {
    char *path;
    unsigned short vendor_id;
    unsigned short product_id;
    wchar_t *serial_number;
    unsigned short release_number;
    wchar_t *manufacturer_string;
    wchar_t *product_string;
    unsigned short usage_page;
    unsigned short usage;
    int interface_number;
    struct hid_device_info *next;
};

typedef struct hid_device_ {
    int fd;
} hid_device;

#define SCAN_VID 0xAF99
#define SCAN_PID 0x8004
#define REPORT_LEN 64

static const char *port_path(void)
{
    const char *p = getenv("SCANNER_PORT");
    return (p != NULL && *p != 0) ? p : "/dev/ttyUSB9";
}

int hid_init(void)
{
    return 0;
}

int hid_exit(void)
{
    return 0;
}

struct hid_device_info *hid_enumerate(unsigned short vendor_id, unsigned short product_id)
{
    struct hid_device_info *info;

    if ((vendor_id != 0 && vendor_id != SCAN_VID) || (product_id != 0 && product_id != SCAN_PID))
        return NULL;
    if (access(port_path(), F_OK) != 0)
        return NULL;
    info = calloc(1, sizeof(*info));
    info->path = strdup(port_path());
    info->vendor_id = SCAN_VID;
    info->product_id = SCAN_PID;
    info->serial_number = wcsdup(L"0001");
    info->manufacturer_string = wcsdup(L"scanner stand-in");
    info->product_string = wcsdup(L"scanner stand-in");
    info->interface_number = 1;
    return info;
}

void hid_free_enumeration(struct hid_device_info *devs)
{
    while (devs != NULL) {
        struct hid_device_info *next = devs->next;
        free(devs->path);
        free(devs->serial_number);
        free(devs->manufacturer_string);
        free(devs->product_string);
        free(devs);
        devs = next;
    }
}

hid_device *hid_open_path(const char *path)
{
    struct termios tio;
    hid_device *dev;
    int fd = open(path, O_RDWR | O_NOCTTY);

    if (fd < 0)
        return NULL;
    if (tcgetattr(fd, &tio) == 0) {
        cfmakeraw(&tio);
        tcsetattr(fd, TCSANOW, &tio);
    }
    dev = malloc(sizeof(*dev));
    dev->fd = fd;
    return dev;
}

void hid_close(hid_device *dev)
{
    if (dev == NULL)
        return;
    close(dev->fd);
    free(dev);
}

int hid_write(hid_device *dev, const unsigned char *data, size_t length)
{
    size_t n, done = 0;

    if (length < 2)
        return -1;
    n = data[1];
    if (n > length - 2)
        n = length - 2;
    while (done < n) {
        ssize_t w = write(dev->fd, data + 2 + done, n - done);
        if (w < 0) {
            if (errno == EINTR)
                continue;
            return -1;
        }
        done += (size_t)w;
    }
    return (int)length;
}

int hid_read_timeout(hid_device *dev, unsigned char *data, size_t length, int milliseconds)
{
    struct pollfd pfd = { dev->fd, POLLIN, 0 };
    size_t max = (length < REPORT_LEN ? length : REPORT_LEN) - 2;
    ssize_t n;
    int ready = poll(&pfd, 1, milliseconds);

    if (ready == 0)
        return 0;
    if (ready < 0)
        return errno == EINTR ? 0 : -1;
    if (!(pfd.revents & POLLIN))
        return -1;
    n = read(dev->fd, data + 2, max);
    if (n <= 0)
        return -1;
    data[0] = 0x01;
    data[1] = (unsigned char)n;
    memset(data + 2 + n, 0, length - 2 - (size_t)n);
    return (int)(length < REPORT_LEN ? length : REPORT_LEN);
}

const wchar_t *hid_error(hid_device *dev)
{
    (void)dev;
    return NULL;
}
