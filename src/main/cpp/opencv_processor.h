// Native side of OpenCVProcessor: preview frames, mask previews and the export, through OpenCV.
// Frames are BGR. The mask is 8-bit, non-zero where the original frame shows through the filter.
#ifndef OPENCV_PROCESSOR_H
#define OPENCV_PROCESSOR_H

#include <jni.h>
#include <atomic>
#include <stdexcept>
#include <string>
#include <vector>
#include <opencv2/core.hpp>
#include <opencv2/imgproc.hpp>
#include <opencv2/videoio.hpp>

static cv::Mat currentPreview;   // the frame as read
static cv::Mat filteredPreview;  // the same frame, filtered
static cv::Mat maskedPreview;
static std::atomic<bool> stopRequested(false);

static void applyFilters(cv::Mat& frame, const std::vector<void*>& filters) {
    for (size_t i = 0; i < filters.size(); i++) {
        if (std::string((const char*) filters[i]) == "grayscale") {
            cv::Mat gray;
            cv::cvtColor(frame, gray, cv::COLOR_BGR2GRAY);
            cv::cvtColor(gray, frame, cv::COLOR_GRAY2BGR);
        }
    }
}

// The original frame where the mask is set, the filtered frame elsewhere.
static cv::Mat applyMask(const cv::Mat& original, const cv::Mat& filtered, const cv::Mat* mask) {
    cv::Mat result = filtered.clone();
    if (mask != NULL && !mask->empty()) {
        cv::Mat sized = *mask;
        if (sized.size() != original.size()) {
            cv::resize(*mask, sized, original.size(), 0, 0, cv::INTER_NEAREST);
        }
        original.copyTo(result, sized);
    }
    return result;
}

// +90 turns clockwise; any multiple of 90, negative too.
static void rotate(cv::Mat& frame, int rotation) {
    switch (((rotation % 360) + 360) % 360) {
        case 90: cv::rotate(frame, frame, cv::ROTATE_90_CLOCKWISE); break;
        case 180: cv::rotate(frame, frame, cv::ROTATE_180); break;
        case 270: cv::rotate(frame, frame, cv::ROTATE_90_COUNTERCLOCKWISE); break;
    }
}

static cv::VideoCapture openVideo(const char* path) {
    cv::VideoCapture capture(path);
    if (!capture.isOpened()) {
        throw std::runtime_error(std::string("Can't open video ") + path);
    }
    return capture;
}

void initOpenCV(JNIEnv* env, jclass cls, jobject assetManager) {
    stopRequested = false;
    currentPreview.release();
    filteredPreview.release();
    maskedPreview.release();
}

cv::Mat* processPreviewFrame(const char* path, double seconds, std::vector<void*> filters) {
    cv::VideoCapture capture = openVideo(path);
    capture.set(cv::CAP_PROP_POS_MSEC, seconds * 1000);
    cv::Mat frame;
    if (!capture.read(frame)) {
        throw std::runtime_error("No frame at that time");
    }
    currentPreview = frame;
    filteredPreview = frame.clone();
    applyFilters(filteredPreview, filters);
    return &filteredPreview;
}

cv::Mat* getCurrentPreview() {
    return &currentPreview;
}

cv::Mat* applyMaskPreview(cv::Mat* mask) {
    maskedPreview = applyMask(currentPreview, filteredPreview, mask);
    return &maskedPreview;
}

void stopProcessVideo() {
    stopRequested = true;
}

// cropRect is {left, top, width, height} of the rotated frame, or null for the whole frame.
void processVideo(const char* in, const char* out, std::vector<void*> filters, cv::Mat* mask, int rotation,
                  int* cropRect, unsigned char (*progress)(int)) {
    stopRequested = false;
    cv::VideoCapture capture = openVideo(in);
    double fps = capture.get(cv::CAP_PROP_FPS);
    int frames = (int) capture.get(cv::CAP_PROP_FRAME_COUNT);
    cv::VideoWriter writer;
    cv::Mat frame;
    int percent = 0;
    for (int i = 0; !stopRequested && capture.read(frame); i++) {
        cv::Mat filtered = frame.clone();
        applyFilters(filtered, filters);
        cv::Mat result = applyMask(frame, filtered, mask);
        rotate(result, rotation);
        if (cropRect != NULL) {
            cv::Rect crop = cv::Rect(cropRect[0], cropRect[1], cropRect[2], cropRect[3]) & cv::Rect(0, 0, result.cols, result.rows);
            if (crop.area() > 0) {
                result = result(crop).clone();
            }
        }
        if (!writer.isOpened() && !writer.open(out, cv::VideoWriter::fourcc('M', 'J', 'P', 'G'), fps > 0 ? fps : 25, result.size())) {
            throw std::runtime_error(std::string("Can't write video ") + out);
        }
        writer.write(result);
        int now = frames > 0 ? std::min(100, (i + 1) * 100 / frames) : 0;
        if (now > percent && progress != NULL) {
            percent = now;
            progress(percent);
        }
    }
}

#endif
